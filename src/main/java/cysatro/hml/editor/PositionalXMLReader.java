package cysatro.hml.editor;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document into a DOM whose elements carry where their start tags are: the
 * "lineNumber" user data holds the 0-based line and "columnNumber" the column, both as decimal
 * strings. The DTD that the document names is not read.
 */
public class PositionalXMLReader {

	public static Document readXML(InputStream is) throws Exception {
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser();
		parser.parse(is, new DefaultHandler() {
			private Locator locator;
			private final Deque<Node> open = new ArrayDeque<Node>();
			private final StringBuilder text = new StringBuilder();

			@Override
			public void setDocumentLocator(Locator locator) {
				this.locator = locator;
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				addText();
				Element el = doc.createElement(qName);
				for (int i = 0; i < attributes.getLength(); i++)
					el.setAttribute(attributes.getQName(i), attributes.getValue(i));
				el.setUserData("lineNumber", String.valueOf(locator.getLineNumber() - 1), null);
				el.setUserData("columnNumber", String.valueOf(locator.getColumnNumber()), null);
				open.push(el);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				addText();
				Node el = open.pop();
				(open.isEmpty() ? doc : open.peek()).appendChild(el);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			/** Hands the text read so far to the open element. */
			private void addText() {
				if (text.length() > 0 && !open.isEmpty())
					open.peek().appendChild(doc.createTextNode(text.toString()));
				text.setLength(0);
			}
		});
		return doc;
	}
}
