/*
 * Describes the char HML type as a numeric type whose domain is one interval covering every char
 * code; Character.MIN_VALUE and MAX_VALUE widen to int here, so the value reads from 0 to 65535.
 */
package cysatro.hml.template.type;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HmlTypeChar implements IHmlType {

	@Override
	public String getId() {
		return "tpe_char";
	}

	@Override
	public Element getElement(Document doc) {
		Element type = doc.createElement("type");
		Element domain = doc.createElement("domain");
		Element value = doc.createElement("value");
		type.setAttribute("id", "tpe_char");
		type.setAttribute("name", "tpe_char_type");
		type.setAttribute("base", "numeric");
		value.setAttribute("from", Integer.toString(Character.MIN_VALUE));
		value.setAttribute("to", Integer.toString(Character.MAX_VALUE));
		domain.appendChild(value);
		type.appendChild(domain);
		return type;
	}

}
