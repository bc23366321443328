/*
 * Describes the default HML type as a symbolic element with id tpe_default and no domain element,
 * so its values are not restricted here.
 */
package cysatro.hml.template.type;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HmlTypeDefault implements IHmlType {

	@Override
	public String getId() {
		
		return "tpe_default";
	}

	@Override
	public Element getElement(Document doc) {
		Element type = doc.createElement("type");
		type.setAttribute("id", "tpe_default");
		type.setAttribute("name", "tpe_default_type");
		type.setAttribute("base", "symbolic");
		return type;
	}

}
