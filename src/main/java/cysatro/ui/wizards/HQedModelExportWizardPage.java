/*
 * A workbench resource-export page whose destination group is replaced by a user-name field,
 * prefilled from the heUser preference. exportModel goes over the checked resources and reads each
 * existing .hml or .plh file from disk. It sends the file's text to CysatroJHeroic with the
 * entered user name, the file name and a format chosen by extension. Other resources are skipped,
 * and any exception goes to the caller.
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
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardExportResourcesPage;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class HQedModelExportWizardPage extends WizardExportResourcesPage {

	IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	private Label userNameLabel;
	private Text userNameEdit;
	
	protected HQedModelExportWizardPage(String pageName,
			IStructuredSelection selection) {
		super(pageName, selection);
	}
	
	public void exportModel() throws Exception{
		
			// getSelectedResources returns the resources the user checked in the inherited
			// selection tree.
			for (Object obj : getSelectedResources()){
				
				IResource res = (IResource) obj;
				
				// .hml files are sent as HML, .plh files as HMR
				String format = "";
				if ("hml".equals(res.getFileExtension()))
					format = "hml";
				else if ("plh".equals(res.getFileExtension()))
					format = "hmr";
						
				// The resource's location URI gives its file on disk. Resources with other
				// extensions keep an empty format and are skipped by the test below.
				File file = new File(res.getLocationURI());
	
				if(!format.equals("")&&file.exists()){
				
					FileInputStream fis = new FileInputStream(file);
					
					IDocumentProvider provider = new TextFileDocumentProvider();
					
					provider.connect(file);
					
					provider.getDocument(file);
					
					provider.disconnect(file);
					
					byte[] buffer;
					try {
						buffer = fis.readAllBytes();
					} finally {
						fis.close();
					}
					// The bytes are decoded with the platform default charset.
					String content = new String(buffer);
					
					// The user name is read from the field at export time, so edits made on the
					// page take effect.
					CysatroJHeroic.getInstance().addUserModel(EJHeroicServerType.JHEROIC_HQED,userNameEdit.getText(), file.getName(), content, format);
					
				}
				
			}
		
	}

	@Override
	public void handleEvent(Event event) {
	}
	
	/**
	 * The base page's destination controls are replaced by a user-name field, because the export
	 * target is the server, not a directory.
	 */
	@Override
    protected void createDestinationGroup(Composite parent){
		
		parent.addDragDetectListener(new DragDetectListener(){

			@Override
			public void dragDetected(DragDetectEvent e) {
				
				int ten = 0;
				
			}
			
		});
		
		Composite controlsArea = new Composite(parent, SWT.NONE);
		
		GridData dataInput = new GridData(GridData.FILL_HORIZONTAL);
		GridLayout controlsAreaLayout = new GridLayout();
		controlsAreaLayout.numColumns = 1;
		controlsAreaLayout.makeColumnsEqualWidth = false;
		controlsAreaLayout.marginWidth = 0;
		controlsAreaLayout.marginHeight = 0;
		controlsArea.setLayout(controlsAreaLayout);
		
		userNameLabel = new Label(controlsArea, SWT.NONE);
		userNameLabel.setText("User name:");
		
		userNameEdit = new Text(controlsArea, SWT.BORDER);
		// The heUser preference supplies the starting user name. The user may overwrite it before
		// finishing.
		userNameEdit.setText(store.getString("heUser"));
		
		// moveAbove(null) makes this area the parent's first child, so the layout shows it before
		// the controls the base page adds.
		controlsArea.moveAbove(null);
		
	}
	
}
