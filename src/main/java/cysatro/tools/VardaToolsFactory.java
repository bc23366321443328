package cysatro.tools;

import cysatro.Activator;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * VardaToolsFactory class provides factory of VardaTools. It also
 * contains some useful functions on its own.   
 * 
 */
public class VardaToolsFactory {
	
	/**
	 * checks if there is a Varda directory in defined path
	 * 
	 * @param dir full path to Varda directory
	 * @return validity of the path
	 */
	public static boolean checkVardaDir(String dir) {
		// Only the existence of the varda entry is checked, not whether it can be run.
		File f = new File(dir + "/varda");
		if (!f.exists()) {
			Display.getDefault().syncExec(() -> MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					"Wrong VARDA directory", "Please set VARDA direcotry in preferences"));
			return false;
		}
		else return true;
	}
	
	
	public static IVardaTools getVardaTools() {
		// Unix names are tested first, and "nux" matches Linux. Any other system gets null, which
		// callers must handle.
		String os = System.getProperty("os.name").toLowerCase();
		
		//check if operating system is Unix-like, otherwise Windows
		if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0) {		 
			  return new LinuxVardaTools(Activator.getDefault().getPreferenceStore());
		}
		else if (os.indexOf("win") >= 0) { 
			 return new WindowsVardaTools(Activator.getDefault().getPreferenceStore());
		}
		return null;
	}

}
