/*
 * Lets the user pick workspace resources and a user name, then uploads each selected file with the
 * "plh" extension that exists on disk to the HeaRT server as a user model through CysatroJHeroic.
 * createDestinationGroup builds the user name field, prefilled from the "heUser" preference.
 * exportModel reads that field, so it can only run after the page controls have been created.
 */
package cysatro.ui.wizards;

import cysatro.Activator;
import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;

import java.io.File;
import java.io.FileInputStream;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardExportResourcesPage;

public class HeaRTModelExportWizardPage extends WizardExportResourcesPage {

		/**
		 * Preference store from the plug-in activator, read once when the page is built; it
		 * supplies the default user name under the key "heUser".
		 */
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	    // widgets
	    private Label userNameLabel;
	    private Text userNameEdit;

	protected HeaRTModelExportWizardPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
	}

	/**
	 * Exports selected model into HeaRT system.
	 * Throws exception due to connection problems or input stream problems.
	 *
	 * @throws Exception
	 */
	public void exportModel() throws Exception {
		
		
		// The cast below assumes every selected element is an IResource.
		Object[] list = this.getSelectedResources().toArray();
		
		for (Object obj: list) {
			IResource res = (IResource)obj;
			File file = new File(res.getLocationURI());
			// Other files, and folders, are skipped without notice; comparing as "plh".equals also
			// copes with a null extension.
			if ("plh".equals(res.getFileExtension()) && file.exists()) {
			
				try (FileInputStream fis = new FileInputStream(file)) {
					byte[] buffer = fis.readAllBytes();
					
					// The bytes are decoded with the platform default charset.
					String content = new String(buffer);
					// The file name, extension included, becomes the model name. An exception here
					// closes the stream, leaves exportModel and stops the files that are left.
					CysatroJHeroic.getInstance().addUserModel(EJHeroicServerType.JHEROIC_HEART, userNameEdit.getText(), file.getName(), content, "hmr");
				}
			}
		}
	}

	@Override
	public void handleEvent(Event event) {		
	}
	
	@Override
    protected void createDestinationGroup(Composite parent) {
        Composite controlsArea = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        GridLayout controlsAreaLayout = new GridLayout();
        controlsAreaLayout.numColumns = 1;
        controlsAreaLayout.makeColumnsEqualWidth = false;
        controlsAreaLayout.marginWidth = 0;
        controlsAreaLayout.marginHeight = 0;
        controlsArea.setLayout(controlsAreaLayout);

        // user name
        userNameLabel = new Label(controlsArea, SWT.NONE);
        userNameLabel.setText("User name:");

        this.userNameEdit = new Text(controlsArea, SWT.BORDER);
        userNameEdit.setText(store.getString("heUser"));

        // Makes the area the parent's first child, so it is laid out above the resource selection
        // groups.
        controlsArea.moveAbove(null);
    }

}
