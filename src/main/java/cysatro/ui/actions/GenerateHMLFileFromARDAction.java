/*
 * Builds an .hml file beside each selected file through the varda tools, passing the "xxg" tag
 * with the source and target paths. selectionChanged records the structured selection in
 * filenames, and run later reads that list, so run depends on a prior selection callback.
 */
package cysatro.ui.actions;

import cysatro.tools.IVardaTools;
import cysatro.tools.VardaToolsFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Generates an HML file next to each selected XXG file.
 *
 */
public class GenerateHMLFileFromARDAction implements IObjectActionDelegate {

	/**
	 * Holds the raw selection elements; run treats every one as an IFile.
	 */
	private ArrayList filenames;

	private IVardaTools vardaTools = VardaToolsFactory.getVardaTools();

	public GenerateHMLFileFromARDAction() {
		super();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		Iterator it = filenames.iterator();
		while (it.hasNext()) {
			IFile file = (IFile) it.next();
			String filePath = file.getLocation().toString();

			// strip old extension
			int dotPos = filePath.lastIndexOf(".");
			// Cutting at the last dot keeps any dots earlier in the path, e.g. /ws/p/a.b.xxg gives
			// /ws/p/a.b and then /ws/p/a.b.hml.
			String strFilename = filePath.substring(0, dotPos);

			String newfileExtension = "hml";

			// build the result filename
			String strNewFileName = strFilename + "." + newfileExtension;
			
			// The source is the file's absolute filesystem location, not its workspace path.
			vardaTools.generateFile("xxg",file.getLocation().toString(), strNewFileName);
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		filenames = new ArrayList();
		// A null or non-structured selection leaves the list empty, so a later run does nothing.
		if ((selection != null) && (selection instanceof IStructuredSelection)) {
			IStructuredSelection strd = (IStructuredSelection) selection;
			Iterator it = strd.iterator();
			while (it.hasNext()) {
				filenames.add(it.next());
			}
			
		}
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

}
