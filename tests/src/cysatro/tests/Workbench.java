package cysatro.tests;

import java.io.ByteArrayInputStream;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * What the tests do as a user does in the workbench: projects and files in the workspace, editors
 * opened on them, and waiting while the UI works.
 */
public class Workbench {

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** An open project of that name, made when it does not exist yet. */
	public static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	/** Writes the file, replacing what it held. */
	public static IFile file(IProject project, String name, String content) throws CoreException {
		IFile file = project.getFile(name);
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes());
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	/** Opens the file in the editor that the workbench chooses for its name. */
	public static IEditorPart open(IFile file) throws CoreException {
		IEditorPart editor = IDE.openEditor(page(), file, true);
		dispatch();
		return editor;
	}

	/** Runs what waits in the UI queue. */
	public static void dispatch() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch()) {
		}
	}

	/** Keeps the UI running until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		Display display = Display.getCurrent();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return false;
				}
		}
		return condition.getAsBoolean();
	}

	/** The problem markers on the resource. */
	public static IMarker[] problems(IResource resource) throws CoreException {
		return resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
	}

	/** The first control below c, c included, of that type that passes the test. */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T find(Control c, Class<T> type, Predicate<T> p) {
		if (type.isInstance(c) && p.test((T) c))
			return (T) c;
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				T t = find(child, type, p);
				if (t != null)
					return t;
			}
		return null;
	}
}
