package cysatro.tools;

import cysatro.Activator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * LinuxVardaTools class provides drawwing functions for Varda
 * using *nix scripts.  
 * 
 * 
 */
public class LinuxVardaTools implements IVardaTools {
	
	/**
	 * This store is shared by all instances, and each constructor replaces it. The last instance
	 * built therefore decides the Varda path for every job that has not yet read it.
	 */
	private static IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	public LinuxVardaTools(IPreferenceStore store) {
		LinuxVardaTools.store = store;
	}
	
	private class ImageLoadingThread implements Runnable {
		
		String command;
		byte[] data;
		Label image;
		Display disp;
		
		public ImageLoadingThread(String command, byte[] data, Display disp, Label image) {
			this.command = command;
			this.data  = data;
			this.image = image;
			this.disp = disp;
		}
		
		@Override
		public void run() {
			
			ImageData imgData = null;
			
			long lDateTime = new Date().getTime();
			
			// Temp names differ only by command and millisecond. For example, "ard" at 123456789
			// gives /tmp/varda_ard_123456789.pl, and the .pl.dot and .pl.png names below are
			// derived from it.
			String filename = "/tmp/varda_"+command+"_"+lDateTime+".pl";
			String vardaPath = store.getString("vardaPath");
			
			if (!VardaToolsFactory.checkVardaDir(vardaPath))
				return;
			
			String[] vardaCmd = { vardaPath+"/varda", filename };
			for (String s : vardaCmd) {
			}
			// This runs through sh because the output redirection needs a shell.
			String[] dotCmd = { "/bin/sh", "-c", "dot -T png "+filename+".dot > " + filename + ".png" };
			
			Runtime runtime = Runtime.getRuntime();
			
			try {
				FileOutputStream out = new FileOutputStream(new File(filename));
				out.write(data);
				out.close();
				   
				ProcessBuilder b = new ProcessBuilder(vardaCmd);		
				Process proc = b.start();
				
				InputStream processOut = proc.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(processOut));
				
				OutputStream processIn = proc.getOutputStream();
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(processIn));
				
				InputStream err = proc.getErrorStream();	
				
				if(command.equals("sxt")){ 
					//command gax is needed before generating sxt pictures
					processIn.write(("gax. \n").getBytes());
					processIn.flush();
				}
				
				processIn.write((command + "('"+ filename +".dot'). \n").getBytes());
				processIn.flush();
				// Closing stdin gives varda end of input after the goal, so waitFor can return.
				processIn.close();
				proc.waitFor();
				   
				//script returns image in Graphviz dot format, not regular image format
				//so we need to use dot converter and save it to another file
				//then load to the SWT context
				runtime.exec("touch "+filename+".png").waitFor();
				runtime.exec(dotCmd).waitFor();

				imgData = new ImageData(filename+".png");
				Image img = new Image(disp, imgData);
				image.setImage(img);
				image.setBounds(img.getBounds());
				// Temp files are removed only when every step succeeds. An exception leaves them
				// in /tmp.
				runtime.exec("rm "+filename);
				runtime.exec("rm "+filename+".dot");
				runtime.exec("rm "+filename+".png");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			  			
		}
		
	}
	
	/**
	 * Generates image (Varda drawing) in current Java drawing context
	 * 
	 * @param command type of the drawing
	 * @param data the HMR specification
	 * @param disp display parameters
	 */
	@Override
	public void generateImage(String command, byte[] data, Display disp, Label image)  {
		// asyncExec runs the job on the display thread, which setImage needs. The whole run,
		// including waiting for both processes, happens on that thread.
		disp.asyncExec(new ImageLoadingThread(command, data, disp, image));
	}
	
	private class FileGeneratingThread implements Runnable {
		
		String command;
		String inFile;
		String outFile;
		
		public FileGeneratingThread(String command, String inFile, String outFile) {
			this.command = command;
			this.inFile  = inFile;
			this.outFile = outFile;
		}
		
		@Override
		public void run() {
			
			String vardaPath = store.getString("vardaPath");
			if (!VardaToolsFactory.checkVardaDir(vardaPath))
				return;
			
			String[] vardaCmd = { vardaPath+"/varda", inFile, "-t ", command + "('" + outFile +"')" };
		
			
			Runtime runtime = Runtime.getRuntime();
			try {
				// The process is started but not awaited, so this thread can end before the file
				// is written.
				runtime.exec(vardaCmd);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			  			
		}
		
	}
	
	/**
	 * Generates a file by given parameters
	 * 
	 * @param command type of the file needed
	 * @param inFile input file with HMR specification
	 * @param outFile resulting file 
	 */
	@Override
	public void generateFile(String command, String inFile, String outFile) {
		// Each call starts its own thread and returns at once.
		Thread th = new Thread(new FileGeneratingThread(command, inFile, outFile));
		th.start();
	}
}
