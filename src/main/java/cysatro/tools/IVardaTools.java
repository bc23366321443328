package cysatro.tools;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Interface VardaTools declares basic methods for working with Varda
 *
 */
public interface IVardaTools {
	
	/**
	 * Generates image (drawing) in current Java drawing context
	 * 
	 * @param command type of the drawing
	 * @param data the HMR specification
	 * @param disp display parameters
	 * @param image label that receives the image
	 */
	public void generateImage(String command, byte[] data, Display disp, Label image);
	
	/**
	 * Generates a file by given parameters using specific script
	 * 
	 * @param command type of the file needed
	 * @param inFile input file with HMR specification
	 * @param outFile resulting file 
	 */
	public void generateFile(String command, String inFile, String outFile);
}
