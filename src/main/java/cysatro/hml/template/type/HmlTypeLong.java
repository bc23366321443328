/*
 * Describes the long HML type as a numeric type whose domain is one interval value from
 * Long.MIN_VALUE to Long.MAX_VALUE, that is -9223372036854775808 to 9223372036854775807.
 */
package cysatro.hml.template.type;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HmlTypeLong implements IHmlType {

	@Override
	public String getId() {
		return "tpe_long";
	}

	@Override
	public Element getElement(Document doc) {
		Element type = doc.createElement("type");
		Element domain = doc.createElement("domain");
		Element value = doc.createElement("value");
		type.setAttribute("id", "tpe_long");
		type.setAttribute("name", "tpe_long_type");
		type.setAttribute("base", "numeric");
		value.setAttribute("from", Long.toString(Long.MIN_VALUE));
		value.setAttribute("to", Long.toString(Long.MAX_VALUE));
		domain.appendChild(value);
		type.appendChild(domain);
		return type;
	}

}
