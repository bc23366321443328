/*
 * Describes the short HML type as a numeric type whose domain is one interval value spanning the
 * Java short range, written by Short.toString as from -32768 to 32767.
 */
package cysatro.hml.template.type;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HmlTypeShort  implements IHmlType{

	@Override
	public String getId() {
		return "tpe_short";
	}

	@Override
	public Element getElement(Document doc) {
		Element type = doc.createElement("type");
		Element domain = doc.createElement("domain");
		Element value = doc.createElement("value");
		type.setAttribute("id", "tpe_short");
		type.setAttribute("name", "tpe_short_type");
		type.setAttribute("base", "numeric");
		value.setAttribute("from", Short.toString(Short.MIN_VALUE));
		value.setAttribute("to", Short.toString(Short.MAX_VALUE));
		domain.appendChild(value);
		type.appendChild(domain);
		return type;
	}

}
