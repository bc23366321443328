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
 * WindowsVardaTools class provides drawwing functions for Varda
 * using Windows-specific scripts.
 * 
 */
public class WindowsVardaTools implements IVardaTools {
	
	/**
	 * This store is shared by all instances, and each constructor replaces it.
	 */
	private static IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	
	public WindowsVardaTools(IPreferenceStore store) {
		WindowsVardaTools.store = store;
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
			
			String vardaPath = store.getString("vardaPath");

			if (!VardaToolsFactory.checkVardaDir(vardaPath))
				return;
			
			// The .pl is written inside the Varda directory. For example, varda_ard_123456789
			// becomes vardaPath\varda_ard_123456789.pl.
			String file = "varda_" + command + "_" + lDateTime;
			String filename = vardaPath + System.getProperty("file.separator") + file + ".pl";
			
			try {
				FileOutputStream out = new FileOutputStream(filename);
				out.write(data);
				out.close();
				 
				// swipl must be found on the PATH. It loads varda.pl from the configured
				// directory and runs in it, so the relative names below resolve there.
				ProcessBuilder b = new ProcessBuilder("swipl", vardaPath + System.getProperty("file.separator") + "varda.pl");		
				b.directory(new File(vardaPath));
				Process proc = b.start();
				
				InputStream processOut = proc.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(processOut));
				
				OutputStream processIn = proc.getOutputStream();
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(processIn));
				
				InputStream err = proc.getErrorStream();	
				
				// This consults the written file by its name without the .pl extension.
				processIn.write(("[" + file + "]. \n\n").getBytes());
				processIn.flush();
				
				if(command.equals("sxt")){ 
					//command gax is needed before generating sxt pictures
					processIn.write(("gax. \n").getBytes());
					processIn.flush();
				}
				
				// This relative name and filename + ".dot" below must resolve to the same file, or
				// dot will not find it.
				processIn.write((command + "('"+ file +".pl.dot'). \n").getBytes());
				processIn.flush();
				// halt ends swipl, so the waitFor below returns.
				processIn.write(("halt. \n").getBytes());
				processIn.flush();

				err.close();
				processIn.close();
				processOut.close();

				proc.waitFor();
				

				//script returns image in Graphviz dot format, not regular image format
				//so we need to use dot converter and save it to another file
				//then load to the SWT context
				Runtime runtime = Runtime.getRuntime();
				// The PNG is written beside the .dot file and named filename + ".png".
				runtime.exec("dot  -T png "+ filename + ".dot  -o  "+ filename + ".png").waitFor();
				 
				imgData = new ImageData(filename+".png");
				Image img = new Image(disp, imgData);
				image.setImage(img);
				image.setBounds(img.getBounds());
				
				// Files are removed with cmd del and then with File.delete. The second pass
				// returns false for anything already gone. None of this runs if an earlier step
				// throws.
				runtime.exec("cmd /c del "+filename+".pl").waitFor();
				runtime.exec("cmd /c del "+filename+".pl.png").waitFor();
				runtime.exec("cmd /c del "+filename+".pl.dot").waitFor();
				
				File f=new File(filename);
				f.delete();
				f=new File(filename+".png");
				f.delete();
				f=new File(filename+".dot");
				f.delete();
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
			  			
		}
		
	}
	
	/**
	 * Generates image (drawing) in current Java drawing context
	 * 
	 * @param command type of the drawing
	 * @param data the HMR specification
	 * @param disp display parameters
	 */
	@Override
	public void generateImage(String command, byte[] data, Display disp, Label image)  {
		// The job runs on the display thread, which setImage needs, so the processes are awaited
		// on that thread too.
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
			
			try {
				 
				ProcessBuilder b = new ProcessBuilder("swipl", vardaPath + System.getProperty("file.separator") + "varda.pl");		
				Process proc = b.start();
				
				InputStream processOut = proc.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(processOut));
				
				OutputStream processIn = proc.getOutputStream();
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(processIn));
				
				InputStream err = proc.getErrorStream();	
				
				// This consults inFile and runs the goal with outFile, both quoted, then halts so
				// waitFor returns.
				processIn.write(("['" + inFile + "']. \n\n").getBytes());
				processIn.flush();
				
				processIn.write((command + "('"+ outFile +"'). \n").getBytes());
				processIn.flush();
				processIn.write(("halt. \n").getBytes());
				processIn.flush();
				
				err.close();
				processIn.close();
				processOut.close();

				proc.waitFor();
				  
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
		// Unlike the image path, this thread waits for swipl to finish before ending.
		Thread th = new Thread(new FileGeneratingThread(command, inFile, outFile));
		th.start();
	}
}
