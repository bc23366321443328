/*
 * Describes the double HML type as a numeric element that carries a length and a scale instead of
 * a domain.
 */
package cysatro.hml.template.type;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HmlTypeDouble implements IHmlType {

	@Override
	public String getId() {
		return "tpe_double";
	}

	@Override
	public Element getElement(Document doc) {
		Element type = doc.createElement("type");
		type.setAttribute("id", "tpe_double");
		type.setAttribute("name", "tpe_double_type");
		type.setAttribute("base", "numeric");
		// Length is Double.MAX_EXPONENT minus MIN_EXPONENT, 1023 - (-1022) = 2045.
		type.setAttribute("length", Integer.toString(Double.MAX_EXPONENT - Double.MIN_EXPONENT));
		type.setAttribute("scale", Integer.toString(1022));
		return type;
	}

}
