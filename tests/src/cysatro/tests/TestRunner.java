/*
 * Collects the test class names from this bundle's entries, then loads and runs each matching
 * class one at a time. Each run goes to the display thread through syncExec, and the loop waits
 * for it before reading the counts. A single text report builds up through the loop and is written
 * once at the end, after any failure. Closing the workbench is queued last, so it follows the
 * report.
 */
package cysatro.tests;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;

/**
 * Runs every *Test class of this bundle on the workbench's UI thread once the workbench has
 * started, writes the outcome to the file named by the system property cysatro.tests.results and
 * closes the workbench. The property cysatro.tests.only keeps the classes whose names contain it.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		final StringBuilder out = new StringBuilder();
		int passed = 0, failed = 0;
		try {
			Bundle bundle = Platform.getBundle("cysatro.tests");
			// The default is the empty string, which every name contains, so with no filter set
			// every class is kept.
			String only = System.getProperty("cysatro.tests.only", "");
			List<String> names = new ArrayList<String>();
			// A class name is taken from each matching entry path found recursively under the
			// package folder.
			Enumeration<URL> entries = bundle.findEntries("cysatro/tests", "*Test.class", true);
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				// Traced: "/cysatro/tests/VardaTest.class" drops the leading slash and the 6
				// characters of ".class", giving "cysatro.tests.VardaTest".
				names.add(path.substring(1, path.length() - 6).replace('/', '.'));
			}
			// Sorting fixes the order of runs and of the report.
			Collections.sort(names);
			for (String name : names) {
				if (!name.contains(only))
					continue;
				final Class<?> test = bundle.loadClass(name);
				// The one-element array carries the result out of the lambda, which cannot assign
				// a local.
				final Result[] result = new Result[1];
				Display.getDefault().syncExec(() -> result[0] = new JUnitCore().run(test));
				// For example, 5 run with 1 failure adds 4 passed and 1 failed.
				passed += result[0].getRunCount() - result[0].getFailureCount();
				failed += result[0].getFailureCount();
				out.append(name).append(": ").append(result[0].getRunCount()).append(" run\n");
				for (Failure f : result[0].getFailures())
					out.append("FAILED ").append(f.getTestHeader()).append("\n").append(f.getTrace()).append("\n");
			}
		} catch (Throwable t) {
			// Any throwable counts as one failure and skips the remaining classes.
			failed++;
			out.append("runner: ").append(t).append("\n");
		}
		out.append(passed).append(" passed, ").append(failed).append(" failed\n");
		try (PrintWriter w = new PrintWriter(new FileWriter(System.getProperty("cysatro.tests.results")))) {
			w.print(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Queued with asyncExec, so the close runs on the display thread only after the report
		// file is written.
		Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
	}
}
