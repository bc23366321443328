package cysatro.ui.wizards;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.osgi.framework.Bundle;

/**
 * Creates a workspace project with the given comment and adds a copy of the bundled hml.dtd marked
 * team-private and derived.
 */
public class NewProjectWizard extends Wizard implements INewWizard {
	private NewProjectWizardPage page;
	private ISelection selection;

	/**
	 * Constructor.
	 */
	public NewProjectWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		page = new NewProjectWizardPage(selection);
		addPage(page);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 * We will create an operation and run it using wizard as execution context.
	 */
	@Override
	public boolean performFinish() {
		
		// Read on the UI thread before the operation is forked, because widgets cannot be accessed
		// from the worker thread.
		final String projectName = page.getProjectName();
		final String projectDesc = page.getProjectDesc();
		
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(projectName, projectDesc, monitor);
				} catch (Exception e) {
					e.printStackTrace();
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// Runs in a forked thread and cannot be cancelled.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			// Errors from doFinish arrive here wrapped; the page shows them and the wizard stays
			// open.
			Throwable realException = e.getTargetException();
			page.setErrorMessage(realException.getMessage() != null ? realException.getMessage() : realException.toString());
			return false;
		}
		return true;
	}

	/**
	 * The worker method. It creates and opens the project and
	 * adds the DTD file from the bundle to it.
	 * @throws IOException 
	 */
	private void doFinish(String projectName, String projectDesc, IProgressMonitor monitor)
		throws CoreException, IOException {
		monitor.beginTask("Creating " + projectName, 2);
		
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = root.getProject(projectName);
		
		// An existing project is reused rather than rejected; it is opened and its comment is
		// overwritten.
		if (!project.exists()) {
		  project.create(monitor);
		}
		
		// The project must be open before getDescription and setDescription can be called.
		project.open(monitor);
		
		IProjectDescription desc = project.getDescription();
		desc.setComment(projectDesc);
		project.setDescription(desc, monitor);
		
		project.open(monitor);
		
		// clear the read only flag
	    ResourceAttributes attributes = project.getResourceAttributes();
	    attributes.setReadOnly(false);
	    project.setResourceAttributes(attributes);
		
		Bundle bundleRoot = Platform.getBundle("cysatro");
		IPath filePath = new Path("/cfg/hml.dtd");
		// Reads /cfg/hml.dtd from the cysatro bundle; false means no $arg$ substitution in the
		// path.
		InputStream dtdStream = FileLocator.openStream(bundleRoot, filePath, false);
		IFile file = project.getFile("hml.dtd");
		// create DTD setting right flags; a reused project keeps the DTD it already holds
		if (file.exists())
			dtdStream.close();
		else
			file.create(dtdStream, true, null);
		// Team-private and derived flags mark the DTD as generated support content rather than
		// user files.
		file.setTeamPrivateMember(true);
		file.setDerived(true);

		monitor.worked(1);
	}
	
	/**
	 * We will throw an exception with appropriate status (not used)
	 * @param message
	 * @throws CoreException
	 */
	private void throwCoreException(String message) throws CoreException {
		throw new CoreException(
			new Status(IStatus.ERROR, "cysatro", IStatus.OK, message, null));
	}

	/**
	 * Stores the selection for the wizard page.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}
}
