/*
 * Wraps two JHeroic_2 clients, one for HQed and one for HeaRT, behind a lazily created single
 * instance, and forwards each server operation to the client chosen by the EJHeroicServerType
 * argument. Address and port for each client are read from the plug-in preference store once, when
 * the instance is built, so later preference changes do not reach the existing clients. Each
 * public operation catches any exception, reports it through showError and rethrows it to the
 * caller. showError pulls a line number out of server messages in two formats, and when a file is
 * known, showCodeError offers to open the editor at that line; otherwise a plain error box is
 * shown.
 */
package cysatro.common;

import JHeroic.JHModel;
import JHeroic.JHeroicInterface;
import JHeroic.JHeroic_2;

import cysatro.Activator;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Cysatro JHeroic extension.
 * 
 *
 */
public class CysatroJHeroic implements CysatroJHeroicInterface {

	private static String loadingErrorPattern = "'Loading error: Parse error at line (.*?), column (.*?):";

	/** Used pattern for retriving error line from message string */
	private static String lineNumberPattern = ".*?Line number:(.*?)Column.*?";
	
	/** Singleton implementation. */
	private static CysatroJHeroic instance = null;

	/** JHeroic interface for HQED server type. */
	private JHeroicInterface hqedHeroic;

	/** JHeroic interface for HeaRT server type. */
	private JHeroicInterface heartHeroic;

	/**
	 * Preference store of Cysatro plugin
	 */
	private IPreferenceStore store = Activator.getDefault()
			.getPreferenceStore();

	/**
	 * Create instance of JHeroicInterface implementation.
	 */
	private CysatroJHeroic() {
		// HQed client endpoint comes from the "hqedAddr" and "hqedPort" preferences.
		hqedHeroic = new JHeroic_2(1,
				store.getString("hqedAddr"), store.getInt("hqedPort"));
		heartHeroic = new JHeroic_2(1,
				store.getString("heartAddr"), store.getInt("heartPort"));
	}

	/**
	 * Get singleton instance of CysatroJHeroicInterface implementation.
	 */
	public static CysatroJHeroic getInstance() {
		// The first call builds both clients from the current preferences.
		if (instance == null) {
			instance = new CysatroJHeroic();
		}
		
		return instance;
	}
	
	/**
	 * Display notify about the error occurrent in code
	 * 
	 * @param resource
	 * 						File represents resource that was edited
	 * @param line
	 * 						Integer with line number where thrown error
	 * @param message
	 * 						Error message string
	 */
	private void showCodeError(IFile resource, int line, String message) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		
		// Buttons are "OK" at index 0 and "Go to Error" at index 1, with index 1 as default; open
		// returns the index of the pressed button.
		MessageDialog dialog = new MessageDialog(workbench.getActiveWorkbenchWindow().getShell(), "Send error", null, message,
				MessageDialog.ERROR, new String[] { "OK", "Go to Error" }, 1);
		int answer = dialog.open();
		
		if (answer == 1) {
			IWorkbenchWindow win = workbench.getActiveWorkbenchWindow();
			IWorkbenchPage page = win.getActivePage();
			PlatformUI.getWorkbench()
					.getEditorRegistry().getDefaultEditor(resource.getName());
			try {
				// A text marker carrying the line number lets IDE.openEditor open the file and
				// jump to that line; the marker stays on the resource, and failures are only
				// printed.
				HashMap map = new HashMap();
				map.put("lineNumber", line);
				IMarker marker = resource.createMarker("org.eclipse.core.resources.textmarker");
				marker.setAttributes(map);
				IDE.openEditor(page, marker);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Format and display the error message
	 * 
	 * <p/>
	 * Handle JHeroic interface exception.
	 * 
	 * @param server
	 *            Server to display error.
	 * @param resource
	 *            File the error refers to, may be null.
	 * @param e
	 *            Thrown exception.
	 */
	private void showError(EJHeroicServerType server, IFile resource, Exception e) {

		String message = null;		
		
		// Determine the error message.
		if (e instanceof ConnectException) {
			// A connection failure gets a fixed text naming the server instead of the exception
			// message.
			if (server.equals(EJHeroicServerType.JHEROIC_HEART)) {
				message = "Cannot connect to HeaRT";
			} else {
				message = "Cannot connect to HQed";
			}
		} else {
			message = e.getMessage();
			// A null or empty message is replaced so the dialog always has text.
			if (message == null || message.equals("")) {
				message = "Unrecognized problem";
			}
		}
		
		
		// Show error messageBox.
		int style = SWT.NONE;
		style |= SWT.OK;
		style |= SWT.ICON_ERROR;
		IWorkbench workbench = PlatformUI.getWorkbench();

		// Keeps the text between __NEW_MESSAGE__ and __END_MESSAGE__; e.g. "Error Line number: 7
		// Column 3" with newlines removed gives group 1 " 7 ", trimmed to 7.
		if (message.indexOf("__NEW_MESSAGE__") >=0 ) {
			message = message.substring(message.indexOf("__NEW_MESSAGE__") + "__NEW_MESSAGE__".length(), message.indexOf("__END_MESSAGE__"));
			
			Pattern pattern = Pattern.compile(lineNumberPattern);
			Matcher m = pattern.matcher(message.replaceAll("\n", ""));
			
			// Only the file-based addUserModel passes a resource, so only that path can open the
			// editor at an error line.
			if (resource != null && m.find()) {				
				showCodeError(resource, Integer.parseInt(m.group(1).trim()), message);
				return;
			}		
		} 
		else if (message.indexOf("Loading error:") >= 0) {
			// Drops the first and last characters and all newlines before matching; group 1 is
			// parsed without trimming.
			message = message.substring(1, message.length()-1).replaceAll("\n", "");
			Pattern pattern = Pattern.compile(loadingErrorPattern);
			Matcher m = pattern.matcher(message);
			
			if (resource != null && m.find()) {
				showCodeError(resource, Integer.parseInt(m.group(1)), message);
				return;
			}
		}
		
		// Plain error box, used whenever no line number was extracted from the message or there is
		// no file to open at it.
		MessageBox mb = new MessageBox(workbench.getActiveWorkbenchWindow()
				.getShell(), style);
		mb.setText("ERROR");
		mb.setMessage(message);
		mb.open();
	}
	
	/**
	 * @see CysatroJHeroicInterface#getModelList(EJHeroicServerType)
	 */
	@Override
	public ArrayList<JHModel> getModelList(EJHeroicServerType server) throws Exception {
		try{
			// Any server value other than JHEROIC_HEART goes to the HQed client; the same
			// selection is used by every operation below.
			if (server.equals(EJHeroicServerType.JHEROIC_HEART)) {
				return heartHeroic.getModelList();
			} else {
				return hqedHeroic.getModelList();
			}
		}
		catch (Exception e) {
			// No file is passed, so the error is shown as a plain message box before being
			// rethrown.
			showError(server, null, e);
			throw e;
		}
	}
	
	/**
	 * @see CysatroJHeroicInterface#getUserModel(EJHeroicServerType, String,
	 *      String, String, String)
	 */
	@Override
	public String getUserModel(EJHeroicServerType server, String userName,
			String modelName, String format, String parts) throws Exception {
		try {
			if (server.equals(EJHeroicServerType.JHEROIC_HEART)) {
				return heartHeroic.getUserModel(userName, modelName, format,
						parts);
			} else {
				return hqedHeroic.getUserModel(userName, modelName, format,
						parts);
			}		
		}
		catch (Exception e) {
			showError(server, null, e);
			throw e;			
		}
	}
	
	@Override
	public String addUserModel(EJHeroicServerType server, String userName,
			String modelName, IFile file, String format) throws Exception {
		// Reads the file's text through a document provider: connect before getDocument and
		// disconnect after copying the contents.
		IDocumentProvider provider = new TextFileDocumentProvider();
		provider.connect(file);
		IDocument document = provider.getDocument(file);
		String model = document.get();
		provider.disconnect(file);
	
		try {
			if (server.equals(EJHeroicServerType.JHEROIC_HEART)) {
				return heartHeroic.addUserModel(userName, modelName, model,
						format);
			} else {
				return hqedHeroic.addUserModel(userName, modelName, model,
						format);
			} 
		} 
		catch (Exception e) {
			// Passes the file so a parse error line in the server reply can open the editor there.
			showError(server, file, e);
			throw e;			
		}
	}

	/**
	 * @see CysatroJHeroicInterface#addUserModel(EJHeroicServerType,
	 *      String, String, String, String)
	 */
	@Override
	public String addUserModel(EJHeroicServerType server, String userName,
			String modelName, String model, String format) throws Exception {

		// Sends the model text as given; errors get no editor link because no file is known.
		try {
			if (server.equals(EJHeroicServerType.JHEROIC_HEART)) {
				return heartHeroic.addUserModel(userName, modelName, model,
						format);
			} else {
				return hqedHeroic.addUserModel(userName, modelName, model,
							format);
			} 
		} 
		catch (Exception e) {
			showError(server, null, e);
			throw e;			
		}
	}
	
	/**
	 * @see CysatroJHeroicInterface#removeUserModel(EJHeroicServerType,
	 *      String, String)
	 */
	@Override
	public String removeUserModel(EJHeroicServerType server, String userName,
			String modelName) throws Exception {
		// Removes the named model for the user on the chosen server.
		try {
			if (server.equals(EJHeroicServerType.JHEROIC_HEART)) {
				return heartHeroic.removeUserModel(userName, modelName);
			} else {
				return hqedHeroic.removeUserModel(userName, modelName);
			} 
		} 
		catch (Exception e) {
			showError(server, null, e);
			throw e;
		}	
	}

	/**
	 * @see CysatroJHeroicInterface#runInference(EJHeroicServerType,
	 *      String, String, String, ArrayList, String)
	 */
	@Override
	public String runInference(EJHeroicServerType server, String userName,
			String modelName, String infType, ArrayList<String> tables,
			String state) throws Exception {

		// Forwards inference type, table list and state unchanged to the chosen client.
		try {
			if (server.equals(EJHeroicServerType.JHEROIC_HEART)) {
				return heartHeroic.runInference(userName, modelName, infType,
						tables, state);
			} else {
				return hqedHeroic.runInference(userName, modelName, infType,
						tables, state);
			}
		} 
		catch (Exception e) {
			showError(server, null, e);
			throw e;
		}
	}

	/**
	 * @see CysatroJHeroicInterface#addStateToModel(EJHeroicServerType,
	 *      String, String, String, String)
	 */
	@Override
	public String addStateToModel(EJHeroicServerType server, String userName,
			String modelName, String stateName, String stateDef)
			throws Exception {
		// Adds a named state definition to the model on the chosen server.
		try {
			if (server.equals(EJHeroicServerType.JHEROIC_HEART)) {
				return heartHeroic.addStateToModel(userName, modelName,
						stateName, stateDef);
			} else {
				return hqedHeroic.addStateToModel(userName, modelName,
						stateName, stateDef);
			}
		} 
		catch (Exception e) {
			showError(server, null, e);
			throw e;
		}
	}

	/**
	 * @see CysatroJHeroicInterface#removeStateFromModel(EJHeroicServerType,
	 *      String, String, String)
	 */
	@Override
	public String removeStateFromModel(EJHeroicServerType server,
			String userName, String modelName, String stateName)
			throws Exception {
		// Removes the named state from the model on the chosen server.
		try {
			if (server.equals(EJHeroicServerType.JHEROIC_HEART)) {
				return heartHeroic.removeStateFromModel(userName, modelName,
						stateName);
			} else {
				return hqedHeroic.removeStateFromModel(userName, modelName,
						stateName);
			}
		} 
		catch (Exception e) {
			showError(server, null, e);
			throw e;
		}
	}
	
	/**
	 * @see CysatroJHeroicInterface#verifyModel(EJHeroicServerType,
	 *      String, String, String, String)
	 */
	@Override
	public String verifyModel(EJHeroicServerType server, String userName,
			String modelName, String mode, String schema) throws Exception {
		// Mode and schema are passed through unchanged to the chosen client.
		try {
			if (server.equals(EJHeroicServerType.JHEROIC_HEART)) {
				return heartHeroic.verifyModel(userName, modelName, mode,
						schema);
			} else {
				return hqedHeroic.verifyModel(userName, modelName, mode, schema);
			}
		} 
		catch (Exception e) {
			showError(server, null, e);
			throw e;
		}
	}
	
	/**
	 * @see CysatroJHeroicInterface#generateTestsForModel(EJHeroicServerType,
	 *      String, String, String)
	 */
	@Override
	public String generateTestsForModel(EJHeroicServerType server,
			String userName, String modelName, String schema) throws Exception {
		// Test generation follows the same select, report and rethrow path as the other
		// operations.
		try {			
			if (server.equals(EJHeroicServerType.JHEROIC_HEART)) {
				return heartHeroic.generateTestsForModel(userName, modelName,
						schema);
			} else {
				return hqedHeroic.generateTestsForModel(userName, modelName,
						schema);
			}			
		} catch (Exception e) {
			showError(server, null, e);
			throw e;
		}
	}
}
