/*
 * Describes the boolean HML type as a DOM element: a symbolic type with id tpe_boolean whose
 * domain holds exactly two value elements, with is set to false and to true.
 */
package cysatro.hml.template.type;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HmlTypeBoolean implements IHmlType {

	public String getId() {
		return "tpe_boolean";
	}

	public Element getElement(Document doc) {
		Element type = doc.createElement("type");
		Element domain = doc.createElement("domain");
		Element value0 = doc.createElement("value");
		Element value1 = doc.createElement("value");
		type.setAttribute("id", "tpe_boolean");
		type.setAttribute("name", "tpe_boolean_type");
		type.setAttribute("base", "symbolic");
		value0.setAttribute("is", "false");
		value1.setAttribute("is", "true");
		domain.appendChild(value0);
		domain.appendChild(value1);
		type.appendChild(domain);
		return type;
	}

}
