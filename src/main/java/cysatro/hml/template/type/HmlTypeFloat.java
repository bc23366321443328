/*
 * Describes the float HML type as a numeric element with a fixed length of 20, a scale of 10 and
 * no domain.
 */
package cysatro.hml.template.type;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HmlTypeFloat implements IHmlType {

	@Override
	public String getId() {
		return "tpe_float";
	}

	@Override
	public Element getElement(Document doc) {
		Element type = doc.createElement("type");
		type.setAttribute("id", "tpe_float");
		type.setAttribute("name", "tpe_float_type");
		type.setAttribute("base", "numeric");
		type.setAttribute("length", "20");
		type.setAttribute("scale", "10");
		return type;
	}

}
