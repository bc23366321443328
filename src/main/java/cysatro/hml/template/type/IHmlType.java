package cysatro.hml.template.type;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Public interface for HML types
 * Construct XML Elements with HML definitions
 *
 */

public interface IHmlType {
	/**
	 * Returns hml type ID
	 * @return type identifier
	 */
	String getId();
	/**
	 * Returns hml type XML element
	 * @param doc - document 
	 * @return type element created in the given document
	 */
	Element getElement(Document doc);
	
}
