/*
 * Contract for building an HML template as a DOM document from a compilation unit, a type and a
 * method.
 */
package cysatro.hml.template;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.w3c.dom.Document;

public interface IHMLTemplateCreator {
	public Document createTemplate(ICompilationUnit compilationUnit, IType type, IMethod method) throws HMLTemplateException;
}
