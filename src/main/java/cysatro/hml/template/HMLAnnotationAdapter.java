/*
 * Wraps a JDT annotation so callers can read its simple name, look up one member's value by name,
 * or take all members with string values, which the template creator copies into attribute maps.
 */
package cysatro.hml.template;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.JavaModelException;

public class HMLAnnotationAdapter {
	private IAnnotation annotation;

	public HMLAnnotationAdapter(IAnnotation annotation) {
		this.annotation = annotation;
	}

	public String getName() {
		return annotation.getElementName();
	}

	/**
	 * Keeps only pairs whose value is a String, so arrays, numbers, booleans and null values are
	 * dropped, while an empty string still passes.
	 */
	public List<IMemberValuePair> getNonEmptyMemberValuePairs() throws JavaModelException {
		final List<IMemberValuePair> ret = new ArrayList<IMemberValuePair>();
		Object value = null;
		for (IMemberValuePair pair: annotation.getMemberValuePairs()) {
			value = pair.getValue();
			if (value!=null && value instanceof String) { 
				ret.add(pair);
			}
		}
		return ret;
	}

	/**
	 * Scans the pairs in order and returns the value of the first whose member name matches key,
	 * or null when none does.
	 */
	public Object getValue(String key) throws JavaModelException {
		Object ret = null;
		for (IMemberValuePair pair: annotation.getMemberValuePairs()) {
			if (pair.getMemberName().equals(key)) {
				ret = pair.getValue();
				break;
			}
		}
		return ret;
	}

}
