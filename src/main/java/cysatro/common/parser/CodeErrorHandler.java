/*
 * Turns parser errors into problem markers on one workspace file and removes them again.
 * cleanErrors deletes every problem marker found on the file, including subtypes at any depth.
 * handleErrors adds one error-severity, high-priority marker per CodeError, carrying its message,
 * line and character range. Calling cleanErrors first keeps markers from an earlier run from
 * piling up.
 */
package cysatro.common.parser;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class CodeErrorHandler {
	IFile inputFile;
	String markerType;
 	IMarker test;
 	
 	
	public CodeErrorHandler(IFile input, String markerType) {
		super();
		this.inputFile = input;
		this.markerType = markerType;
	}
	
	public void cleanErrors(){
		try {
			IMarker[] problems = inputFile.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
			for(int i = 0; i < problems.length; i++){
				problems[i].delete();
			}
		} catch (CoreException e) {
		}
	}

	public void handleErrors(CodeError[] errors){
		for(int i = 0; i < errors.length; i++){
			CodeError e = errors[i];
			// A CoreException while building one marker is swallowed, so only that error is lost
			// and the loop goes on with the rest.
			try {
				IMarker marker = inputFile.createMarker(IMarker.PROBLEM);
				marker.setAttribute("message",e.getMessage());
				marker.setAttribute(IMarker.TEXT, e.getMessage());
				marker.setAttribute(IMarker.SEVERITY,IMarker.SEVERITY_ERROR);
				marker.setAttribute(IMarker.PRIORITY,IMarker.PRIORITY_HIGH);
				marker.setAttribute(IMarker.LINE_NUMBER, e.getLine());
				marker.setAttribute(IMarker.CHAR_START, e.getStartChar());
				marker.setAttribute(IMarker.CHAR_END, e.getEndChar());
			} catch (CoreException e1) {
			}
		}
	}
}
