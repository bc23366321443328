/*
 * Lays out a perspective around the editor area: an outline view on the right, the resource
 * navigator in a top-left folder, and a bottom folder stacking two cysatro views with the console
 * and problems views.
 */
package cysatro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class CysatroPerspectiveFactory implements IPerspectiveFactory {

	private static final String BOTTOM="bottom";

	@Override
	public void createInitialLayout(IPageLayout myLayout) {
		// Each split divides the editor area's current space, so RIGHT at 0.76 leaves the editor
		// 76% of the width and gives the outline 24%.
		myLayout.addView("org.eclipse.ui.views.ContentOutline",
				IPageLayout.RIGHT, 0.76f, myLayout.getEditorArea());

		IFolderLayout topLeft = myLayout.createFolder("topLeft", //$NON-NLS-1$
				IPageLayout.LEFT, 0.30f, myLayout.getEditorArea());
		topLeft.addView(IPageLayout.ID_RES_NAV);

		IFolderLayout bot = myLayout.createFolder(BOTTOM,
				IPageLayout.BOTTOM, 0.7f, myLayout.getEditorArea());
		bot.addView("cysatro.views.HeartViewForRBTest");
		bot.addView("cysatro.views.HQedView");
		bot.addView("org.eclipse.ui.console.ConsoleView");
		bot.addView("org.eclipse.ui.views.ProblemView");

	}
}
