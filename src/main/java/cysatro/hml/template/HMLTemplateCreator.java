/*
 * Builds an HML 2.0 XML template from JDT model elements: createTemplate turns the type's bean
 * properties and public static fields, then the method's return value and parameters, into attr
 * elements whose defaults matching Hml* annotation members can override. Type elements follow, one
 * per distinct attr type id that HmlTypeFactory knows, then the custom types declared by an
 * HmlTypes annotation on the type. The doc and abbrevIndex fields are state set up at the start of
 * each createTemplate call, so the private builders only work inside it, and concurrent calls on
 * one instance would share them.
 */
package cysatro.hml.template;

import cysatro.hml.template.type.HmlTypeFactory;
import cysatro.hml.template.type.IHmlType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HMLTemplateCreator implements IHMLTemplateCreator {
	/**
	 * Counter behind getNextAbbrev, reset to zero by each createTemplate call so abbreviations are
	 * numbered from 1 within one template.
	 */
	private int abbrevIndex;
	/**
	 * Document under construction; every element is created from it, so it must be set before
	 * createAttributes or createTypes runs.
	 */
	Document doc;

	/**
	 * Collects the getter, the setter and the annotations of all methods that map to one property
	 * name.
	 */
	private static class SetterGetter {
		public IMethod getter = null;
		public IMethod setter = null;

		public List<IAnnotation> annotations = new ArrayList<IAnnotation>();

		/**
		 * Encodes setter as 1 and getter as 2: setter only gives in, getter only out, both io;
		 * entries built by filterSettersGetters always have at least one, so null does not arise
		 * there.
		 */
		String getComm() {
			String ret = null;
			int comm = 0;
			comm += setter != null ? 1 : 0;
			comm += getter != null ? 2 : 0;
			switch (comm) {
			case 1:
				ret = "in";
				break;
			case 2:
				ret = "out";
				break;
			case 3:
				ret = "io";
				break;
			default:
				ret = null;
			}
			return ret;
		}

		/**
		 * The setter's first parameter type wins over the getter's return type; a setter stored
		 * here always has at least one parameter, as filterSettersGetters requires. A failure
		 * reading the return type leaves null.
		 */
		String getType() {
			String ret = null;
			if (setter != null) {
				ret = defaultTypeName(setter.getParameterTypes()[0]);
			} else if (getter != null) {
				try {
					ret = defaultTypeName(getter.getReturnType());
				} catch (JavaModelException e) {
				}
			}
			return ret;
		}
	}

	@Override
	public Document createTemplate(ICompilationUnit compilationUnit, IType type, IMethod method)
			throws HMLTemplateException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		abbrevIndex = 0;

		try {
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			doc = docBuilder.newDocument();
			doc.setXmlVersion("1.0");
			doc.setXmlStandalone(false);
			// Attributes from the type come first, then those of the method, and abbreviation
			// numbers follow this order.
			List<Element> attributeList = new ArrayList<Element>();
			if (type!=null) {
				attributeList.addAll(createAttributes(type, method));
			}
			if (method!=null){
				attributeList.addAll(createAttributes(method));
			}
			List<Element> typeList = new ArrayList<Element>();
			// Adds the predefined type element for each distinct attr type id once; ids the
			// factory does not know add nothing. E.g. attrs typed A, B, A give at most two type
			// elements.
			for (Element attrEl: attributeList) {
				String attrType = attrEl.getAttribute("type");
				boolean notIn = true;
				for (Element typeEl: typeList) {
					if (typeEl.getAttribute("id").equals(attrType)) {
						notIn = false;
						break;
					}
				}
				if (notIn) {
					IHmlType hmlType = HmlTypeFactory.getTypeById(attrType);
					if (hmlType != null) {
						typeList.add(hmlType.getElement(doc));
					}
				}
			}
			// Custom types from the HmlTypes annotation are appended after the predefined ones,
			// outside the duplicate check above.
			if (type!=null) {
				typeList.addAll(createTypes(type));
			}
			// root elements
			final Element hml = doc.createElement("hml");
			final Element attributes = doc.createElement("attributes");
			final Element types = doc.createElement("types");
			hml.setAttribute("version", "2.0");
			// attribute elements
			for (Element attr: attributeList) {
				attributes.appendChild(attr);
			}
			for (Element typeEl: typeList) {
				types.appendChild(typeEl);
			}

			// The types element is appended before attributes, so it comes first in the output.
			doc.appendChild(hml);
			hml.appendChild(types);
			hml.appendChild(attributes);

		} catch (Exception e) {
			e.printStackTrace();
			throw new HMLTemplateException(e.getMessage());
		}
		return doc;
	}

	/**
	 * Builds a five-character abbreviation from the name padded with underscores and cut to leave
	 * room for the counter, e.g. speed at index 3 gives spee3 and x at index 12 gives x__12. From
	 * index 100000 the end index turns negative and substring throws.
	 */
	private String getNextAbbrev(String name) {
		String num = Integer.toString(++abbrevIndex);
		int numLen = num.length();
		StringBuilder ret = new StringBuilder();
		ret.append((name+"____").substring(0, 5 - numLen));
		ret.append(num);
		return ret.toString();
	}

	private List<Element> createAttributes(IType type, IMethod method) throws JavaModelException {
		List<Element> attributes = new ArrayList<Element>();
		HashMap<String, SetterGetter> setGetMap = filterSettersGetters(type.getMethods());
		// Bean properties are skipped when the method is static; otherwise each getter/setter
		// property becomes an attribute, in HashMap key order, which also decides their
		// abbreviation numbers.
		if (method == null || !Util.isStatic(method)) {
			for (String name : setGetMap.keySet()) {
				final SetterGetter setGet = setGetMap.get(name);
				final HashMap<String, String> attrMap = new HashMap<String, String>();
				// These defaults can be replaced by HmlAttribute members on the property's getter
				// or setter, since each member is stored under its own name, e.g. a member
				// hml_type overrides the type.
				attrMap.put("hml_id", "attr_" + name);
				attrMap.put("hml_type", setGet.getType());
				attrMap.put("hml_name", "nonstatic_" + name);
				attrMap.put("hml_abbrev", getNextAbbrev(name));
				attrMap.put("hml_class", "simple");
				attrMap.put("hml_comm", setGet.getComm());
				fillAttributeMapWithAnnotations(attrMap, setGet.annotations.toArray(new IAnnotation[setGet.annotations
						.size()]), "HmlAttribute", null);

				// attributes part of hml template
				attributes.add(createAttributeElement(doc, attrMap.get("hml_id"), attrMap.get("hml_type"), attrMap
						.get("hml_name"), attrMap.get("hml_abbrev"), attrMap.get("hml_class"), attrMap.get("hml_comm")));
			}
		}
		// Only fields that are both public and static become attributes, always with comm io.
		for (IField field : type.getFields()) {
			if (Util.isPublic(field) && Util.isStatic(field)) {
				final HashMap<String, String> attrMap = new HashMap<String, String>();
				final String name = field.getElementName();
				attrMap.put("hml_id", "attr_" + name);
				attrMap.put("hml_type", defaultTypeName(field.getTypeSignature()));
				attrMap.put("hml_name", "static_" + name);
				attrMap.put("hml_abbrev", getNextAbbrev(name));
				attrMap.put("hml_class", "simple");
				attrMap.put("hml_comm", "io");
				fillAttributeMapWithAnnotations(attrMap, field.getAnnotations(), "HmlAttribute", null);

				// attributes part of hml template
				attributes.add(createAttributeElement(doc, attrMap.get("hml_id"), attrMap.get("hml_type"), attrMap
						.get("hml_name"), attrMap.get("hml_abbrev"), attrMap.get("hml_class"), attrMap.get("hml_comm")));

			}
		}
		return attributes;
	}

	private List<Element> createAttributes(IMethod method) throws JavaModelException {
		List<Element> attributes = new ArrayList<Element>();
		final String methodName = method.getElementName();
		// V is the void signature, so void methods get no return attribute.
		if (!method.getReturnType().equals("V")){
			HashMap<String, String> attrMap = new HashMap<String, String>();
			attrMap.put("hml_id", "attr_return_" + methodName);
			attrMap.put("hml_type", defaultTypeName(method.getReturnType()));
			attrMap.put("hml_name", "return_" + methodName);
			attrMap.put("hml_abbrev", getNextAbbrev(methodName));
			attrMap.put("hml_class", "simple");
			attrMap.put("hml_comm", "out");
			fillAttributeMapWithAnnotations(attrMap, method.getAnnotations(), "HmlReturnAttribute", null);
			// attributes part of hml template
			attributes.add(createAttributeElement(doc, attrMap.get("hml_id"), attrMap.get("hml_type"), attrMap
					.get("hml_name"), attrMap.get("hml_abbrev"), attrMap.get("hml_class"), attrMap.get("hml_comm")));
		}
		final String[] paramNames = method.getParameterNames();
		final String[] paramTypes = method.getParameterTypes();
		// Parameters are indexed from 0 in hml_name, e.g. a second parameter n of method run gives
		// param_1_run_n with id attr_param_run_n.
		for (int i=0; i<paramNames.length; i++) {
			final HashMap<String, String> attrMap = new HashMap<String, String>();
			attrMap.put("hml_id", "attr_param_" + methodName + "_" + paramNames[i]);
			attrMap.put("hml_type", defaultTypeName(paramTypes[i]));
			attrMap.put("hml_name", "param_" + i + "_" + methodName + "_" + paramNames[i]);
			attrMap.put("hml_abbrev", getNextAbbrev(paramNames[i]));
			attrMap.put("hml_class", "simple");
			attrMap.put("hml_comm", "in");
			// Entries of the HmlParamAttributes container whose name matches the parameter are
			// applied first, then direct HmlParamAttribute annotations, so direct ones win on the
			// same key.
			final IAnnotation paramAttributes = method.getAnnotation("HmlParamAttributes");
			if (paramAttributes.exists()) {
				Object[] attrs = (Object[])new HMLAnnotationAdapter(paramAttributes).getValue("attributes");
				fillAttributeMapWithAnnotations(attrMap, Arrays.copyOf(attrs, attrs.length, IAnnotation[].class), "HmlParamAttribute", paramNames[i]);
			}
			fillAttributeMapWithAnnotations(attrMap, method.getAnnotations(), "HmlParamAttribute", paramNames[i]);
			// attributes part of hml template
			attributes.add(createAttributeElement(doc, attrMap.get("hml_id"), attrMap.get("hml_type"), attrMap
					.get("hml_name"), attrMap.get("hml_abbrev"), attrMap.get("hml_class"), attrMap.get("hml_comm")));
			}
		return attributes;
	}

	private List<Element> createTypes(IType type) throws JavaModelException {
		final List<Element> ret = new ArrayList<Element>();
		// Each entry of the HmlTypes types array yields a type element holding one domain element,
		// with one value child per entry of its values array; string members that are absent or
		// empty are not written.
		final IAnnotation hmlTypes = type.getAnnotation("HmlTypes");
		if (hmlTypes.exists()) {
			Object types = new HMLAnnotationAdapter(hmlTypes).getValue("types");
			if (types instanceof Object[]) {
				for (Object objType : (Object[]) types) {
					HMLAnnotationAdapter typeAdapter = new HMLAnnotationAdapter((IAnnotation) objType);
					final Element typeEl = doc.createElement("type");
					final Element domainEl = doc.createElement("domain");
					setAttributeIfNotEmpty(typeEl, "id", (String) typeAdapter.getValue("id"));
					setAttributeIfNotEmpty(typeEl, "name", (String) typeAdapter.getValue("name"));
					setAttributeIfNotEmpty(typeEl, "base", (String) typeAdapter.getValue("base"));
					setAttributeIfNotEmpty(typeEl, "length", (String) typeAdapter.getValue("length"));
					setAttributeIfNotEmpty(typeEl, "scale", (String) typeAdapter.getValue("scale"));
					setAttributeIfNotEmpty(domainEl, "ordered", (String) typeAdapter.getValue("ordered"));
					for (Object objVal : (Object[])typeAdapter.getValue("values")) {
						IAnnotation valueAnnotation = (IAnnotation) objVal;
						Element valueEl = doc.createElement("value");
						HMLAnnotationAdapter valueAdapter = new HMLAnnotationAdapter(valueAnnotation);
						setAttributeIfNotEmpty(valueEl, "is", (String) valueAdapter.getValue("is"));
						setAttributeIfNotEmpty(valueEl, "from", (String) valueAdapter.getValue("from"));
						setAttributeIfNotEmpty(valueEl, "to", (String) valueAdapter.getValue("to"));
						domainEl.appendChild(valueEl);
					}
					typeEl.appendChild(domainEl);
					ret.add(typeEl);
				}
			}
		}
		return ret;
	}

	/**
	 * Groups methods by property name, so "getFooBar" and "setFooBar" share the key "fooBar". Any
	 * name starting with get counts, and one starting with set when it takes parameters, e.g.
	 * "settle(int)" gives "tle" while "setup()" is skipped. With overloads, the last one seen
	 * replaces earlier ones, while the annotations of all of them accumulate.
	 */
	private static HashMap<String, SetterGetter> filterSettersGetters(IMethod[] methods) throws JavaModelException {
		final HashMap<String, SetterGetter> ret = new HashMap<String, SetterGetter>();
		SetterGetter setGet = null;
		for (IMethod method : methods) {
			String methodName = method.getElementName();
			String key;
			if (methodName.startsWith("get")) {
				// A method named just get maps to the empty key.
				key = Util.decapitalize(methodName.substring(3));
				if (!ret.containsKey(key)) {
					ret.put(key, new SetterGetter());
				}
				setGet = ret.get(key);
				setGet.getter = method;
				setGet.annotations.addAll(Arrays.asList(method.getAnnotations()));
			} else if (methodName.startsWith("set") && method.getNumberOfParameters() > 0) {
				key = Util.decapitalize(methodName.substring(3));
				if (!ret.containsKey(key)) {
					ret.put(key, new SetterGetter());
				}
				setGet = ret.get(key);
				setGet.setter = method;
				setGet.annotations.addAll(Arrays.asList(method.getAnnotations()));
			}
		}
		return ret;
	}

	/**
	 * The simple name gets a tpe_ prefix and is looked up in HmlTypeFactory, e.g. QString; becomes
	 * String and is looked up as tpe_String; names the factory does not know fall back to
	 * tpe_default.
	 */
	private static String defaultTypeName(String typeSignature) {
		String simpleName = Signature.getSignatureSimpleName(typeSignature);
		String ret = "tpe_default";
		IHmlType hmlType = HmlTypeFactory.getTypeById("tpe_" + simpleName);
		if (hmlType != null) {
			ret = hmlType.getId();
		}
		return ret;
	}

	private static Element createAttributeElement(Document doc, String id, String type, String name, String abbrev,
			String attrClass, String comm) {
		Element attr = doc.createElement("attr");
		attr.setAttribute("id", id);
		attr.setAttribute("type", type);
		attr.setAttribute("name", name);
		attr.setAttribute("abbrev", abbrev);
		attr.setAttribute("class", attrClass);
		attr.setAttribute("comm", comm);
		return attr;
	}

	/**
	 * Writes only non-null, non-empty values, so unset annotation members leave no XML attribute.
	 */
	private static void setAttributeIfNotEmpty(Element el, String name, String value) {
		if (name != null && value != null && !name.isEmpty() && !value.isEmpty()) {
			el.setAttribute(name, value);
		}
	}

	/**
	 * Copies the string members of every annotation whose simple name equals annotationName into
	 * attrMap, keyed by member name, so later annotations overwrite earlier ones. With nameFilter
	 * set, only annotations whose name member equals it count, which ties an annotation to one
	 * parameter.
	 */
	private static void fillAttributeMapWithAnnotations(HashMap<String, String> attrMap, IAnnotation[] annotations,
			String annotationName, String nameFilter) throws JavaModelException {
		for (IAnnotation annotation : annotations) {
			if (annotation.getElementName().equals(annotationName)) {
				HMLAnnotationAdapter adapter = new HMLAnnotationAdapter(annotation);
				if (nameFilter == null || adapter.getValue("name").equals(nameFilter)) {
					for (IMemberValuePair member : adapter.getNonEmptyMemberValuePairs()) {
						attrMap.put(member.getMemberName(), (String) member.getValue());
					}
				}
			}
		}
	}
}
