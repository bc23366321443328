/*
 * Describes the string HML type as a symbolic element with no domain, whose id tpe_String has a
 * capital S that factory lookups must match exactly.
 */
package cysatro.hml.template.type;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HmlTypeString implements IHmlType {

	@Override
	public String getId() {
		return "tpe_String";
	}

	@Override
	public Element getElement(Document doc) {
		Element type = doc.createElement("type");
		type.setAttribute("id", "tpe_String");
		type.setAttribute("name", "tpe_String_type");
		type.setAttribute("base", "symbolic");
		return type;
	}

}
