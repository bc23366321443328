/*
 * Describes the int HML type as a numeric type whose domain is one interval value spanning the
 * full Java int range, written by Integer.toString as from -2147483648 to 2147483647.
 */
package cysatro.hml.template.type;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HmlTypeInt implements IHmlType {

	@Override
	public String getId() {
		return "tpe_int";
	}

	@Override
	public Element getElement(Document doc) {
		Element type = doc.createElement("type");
		Element domain = doc.createElement("domain");
		Element value = doc.createElement("value");
		type.setAttribute("id", "tpe_int");
		type.setAttribute("name", "tpe_int_type");
		type.setAttribute("base", "numeric");
		value.setAttribute("from", Integer.toString(Integer.MIN_VALUE));
		value.setAttribute("to", Integer.toString(Integer.MAX_VALUE));
		domain.appendChild(value);
		type.appendChild(domain);
		return type;
	}

}
