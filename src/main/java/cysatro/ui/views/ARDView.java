package cysatro.ui.views;

import cysatro.ard.editor.ARDTextEditor;
import cysatro.tools.VardaToolsFactory;
import cysatro.ui.preferences.ARDPreferencePage;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the Varda diagrams of the active ARD editor, one labelled image per diagram enabled
 * on the ARD preference page.
 */
public class ARDView extends ViewPart {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "cysatro.views.ARDView"; //$NON-NLS-1$

	private ScrolledComposite scroll;
	private Composite images;

	public void createPartControl(Composite parent) {
		scroll = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		images = new Composite(scroll, SWT.NONE);
		scroll.setContent(images);
		getViewSite().getActionBars().getToolBarManager().add(new Action("Refresh") {
			public void run() {
				refresh();
			}
		});
		refresh();
	}

	/**
	 * Draws again every enabled diagram of the active ARD editor's text.
	 */
	public void refresh() {
		for (Control c : images.getChildren())
			c.dispose();
		// One column per enabled diagram, side by side.
		images.setLayout(new GridLayout(Math.max(1, ARDPreferencePage.countEnabledViews()), false));
		IEditorPart editor = getSite().getPage().getActiveEditor();
		if (editor instanceof ARDTextEditor) {
			byte[] data = ((ARDTextEditor) editor).getInputDocument().get().getBytes();
			for (int n = 0; n < ARDPreferencePage.views.length; n++)
				if (ARDPreferencePage.isViewEnabled(n)) {
					Group group = new Group(images, SWT.NONE);
					group.setText(ARDPreferencePage.views[n][2]);
					group.setLayout(new FillLayout());
					final Label image = new Label(group, SWT.NONE);
					image.addDisposeListener(e -> {
						if (image.getImage() != null)
							image.getImage().dispose();
					});
					VardaToolsFactory.getVardaTools().generateImage(ARDPreferencePage.views[n][0], data,
							images.getDisplay(), image);
				}
		}
		// Runs after the images queued above are drawn.
		images.getDisplay().asyncExec(() -> {
			if (!images.isDisposed()) {
				images.setSize(images.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
				images.layout(true, true);
			}
		});
	}

	public void setFocus() {
		scroll.setFocus();
	}
}
