/*
 * Lays out a perspective with the outline on the right and a top-left folder stacking the project
 * explorer and the JUnit result view. It also adds a bottom folder holding two cysatro views, the
 * console and the problems view.
 */
package cysatro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class RuleBasedTestingPerspectiveFactory implements IPerspectiveFactory {

	private static final String BOTTOM="bottom";

	@Override
	public void createInitialLayout(IPageLayout myLayout) {
		myLayout.addView("org.eclipse.ui.views.ContentOutline",
				IPageLayout.RIGHT, 0.76f, myLayout.getEditorArea());

		IFolderLayout topLeft = myLayout.createFolder("topLeft", //$NON-NLS-1$
				IPageLayout.LEFT, 0.30f, myLayout.getEditorArea());
		topLeft.addView("org.eclipse.ui.navigator.ProjectExplorer");
		topLeft.addView("org.eclipse.jdt.junit.ResultView");

		// For a vertical split the upper part keeps the ratio, so the editor keeps 70% of its
		// remaining height and the bottom folder takes 30%.
		IFolderLayout bot = myLayout.createFolder(BOTTOM,
				IPageLayout.BOTTOM, 0.7f, myLayout.getEditorArea());
		bot.addView("cysatro.views.HeartViewForRBTest");
		bot.addView("cysatro.views.HQedView");
		bot.addView("org.eclipse.ui.console.ConsoleView");
		bot.addView("org.eclipse.ui.views.ProblemView");
	}
}
