package cysatro.hml.editor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.wst.xml.ui.internal.contentassist.XMLStructuredContentAssistProcessor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Adds HML-specific completions on top of the standard XML content assist.
 * computeCompletionProposals first asks the wrapped XML processor; only when that yields nothing
 * does it reparse the whole text with PositionalXMLReader and walk the tree to the element nearest
 * the caret line. It then offers values chosen by that element's name: ids of types, attributes,
 * tables or rules, or the allowed domain values for a value element. The parsed document, the
 * found node and the stop flag are fields shared with the helpers, which rely on
 * computeCompletionProposals having set them first. All other assist queries go unchanged to the
 * wrapped processor.
 */
public class HMLCompletionProcessor implements IContentAssistProcessor {

	private XMLStructuredContentAssistProcessor processor;
	private String partitionTypeID;
	private Document xmlDocument;
	public HMLCompletionProcessor(ContentAssistant assistant, String partitionTypeID, ITextViewer viewer){
		this.partitionTypeID = partitionTypeID;
		this.processor = new XMLStructuredContentAssistProcessor(assistant, partitionTypeID, viewer);

	}
	/**
	 * Scans back from offset to the nearest '=', then back from there to a space, quote or
	 * newline, and returns the text in between. Example: for "<a ref=" with the caret at 7, '=' is
	 * at 6 and the space at 2, giving get(3, 3) = "ref". Index 0 is never examined by either loop,
	 * so a delimiter there is not found and null is returned.
	 */
	private String readLastToken(IDocument doc, int offset) {
		
        try {
        	int end = offset;
        	for (int i = offset-1; i > 0;i--) {
        		char c = doc.getChar(i);
        		if (c == '=') {
        			end = i;
        			break;
        		}
        	}
        	for (int i = end; i > 0;i--) {
        		char c = doc.getChar(i);
        		if (c == ' ' || c=='"' || c=='\n') {
        			return doc.get(i+1, end-i-1);
        		}
        	}
  
		} catch (BadLocationException e) {
			return null;
		}
        
        return null;
        
	}


	private Node currNode=null;
	private boolean found = false;
	/**
	 * Walks the element tree depth first, parents before children, in document order.
	 */
	public void visitChildrens(Node node, int line, int column) {
		
		NodeList nodeList = node.getChildNodes(); 
		for (int i = 0; i < nodeList.getLength(); i++ ) {
			Node currentNode = nodeList.item(i);
			
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
			
			// Every element must carry lineNumber and columnNumber user data as strings; a missing
			// value makes parseInt throw.
			int nodeLine = Integer.parseInt((String)currentNode.getUserData("lineNumber"));
			int nodecolumn = Integer.parseInt((String)currentNode.getUserData("columnNumber"));
			if (nodeLine > line) {
				found = true;
				break;
			}
			if (!found) 
				currNode = currentNode;
			visitChildrens(currentNode, line, column);
			
			}
		}
	}
	/**
	 * Evaluates the XPath against the most recently parsed document and collects the named
	 * attribute of each matched node. Nodes without that attribute are skipped, so the list can be
	 * shorter than the number of matches.
	 */
	private List<String> getAllNodes(String path, String attrName) throws XPathExpressionException  {
		List<String> toReturn = new ArrayList<String>();
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression expr = xpath.compile(path);
		NodeList nl = (NodeList) expr.evaluate(xmlDocument, XPathConstants.NODESET);
		for (int i = 0; i < nl.getLength(); i++ ) {
			Node n = nl.item(i);
			if (n != null && n.hasAttributes() && n.getAttributes().getNamedItem(attrName) != null) {
				toReturn.add(n.getAttributes().getNamedItem(attrName).getTextContent());
			}
		}
		return toReturn;
		
	}
	/**
	 * Returns the first node at the path for the given ref kind, or null when nothing matches. An
	 * unknown kind gives an empty path, which fails to compile and also yields null.
	 */
	private Node getNodeById(String refType, String id) {
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		NodeList nl;
		try {
			XPathExpression expr = xpath.compile(getPathFromRefName(refType, id));
			nl = (NodeList) expr.evaluate(xmlDocument, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			return null;
		}
		
		return nl.item(0);
	}
	public String getPathFromRefName(String refTag, String refId) {
		if (refTag.equals("attr")) 
			return "/hml/types/type[@id='"+refId+"']";
		else if (refTag.equals("attref"))	
			return "/hml/attributes/attr[@id='"+refId+"']";
		else if (refTag.equals("tabref"))	
			return "/hml/xtt/table[@id='"+refId+"']";
		else if (refTag.equals("rulref"))	
			return "/hml/xtt/table/rule[@id='"+refId+"']";
		return "";
	}
	/**
	 * Follows attref to attr to type to domain and lists the allowed values. Returns null when the
	 * attref or attr lacks its ref or type attribute, and no values for an unknown type or a type
	 * without a domain.
	 */
	public List<String> checkValueNode(Node node) {
		Node parent = node.getParentNode();
		// The first loop picks the last attref among the grandparent's children. The second loop
		// replaces it with the node two positions before the value's parent, when that index is
		// above zero. Example: a parent at index 3 selects item 1.
		NodeList pList = node.getParentNode().getParentNode().getChildNodes();
		Node attrRefNode=null;
		for (int a = 0; a < pList.getLength(); a++) {
			if (pList.item(a).getNodeName().equals("attref")) {
				attrRefNode = pList.item(a);
			}
		}
		for (int n = 0; n < pList.getLength(); n++) {	
			if (pList.item(n).equals(parent)) {
				if (n-2>0)
					attrRefNode = pList.item(n-2);
			}
		}

		// The chosen node must really be an attref with a ref attribute; otherwise the method
		// returns null.
		if (attrRefNode != null && attrRefNode.getNodeName() != null && attrRefNode.getNodeName().equals("attref")) {

			if (attrRefNode.hasAttributes() && attrRefNode.getAttributes().getNamedItem("ref")!=null) {
				Node attNode = getNodeById(attrRefNode.getNodeName(),attrRefNode.getAttributes().getNamedItem("ref").getTextContent());
				if (attNode != null && attNode.hasAttributes() && attNode.getAttributes().getNamedItem("type") != null) {
					Node typeNode = getNodeById(attNode.getNodeName(),attNode.getAttributes().getNamedItem("type").getTextContent());
					NodeList nl = null;
					// Only the first domain child is read; a missing type node or domain leaves nl
					// null and returns an empty list.
					for (int i = 0; typeNode != null && i < typeNode.getChildNodes().getLength(); i++) {
						if (typeNode.getChildNodes().item(i).getNodeName().equals("domain")) {
							nl = typeNode.getChildNodes().item(i).getChildNodes();
							break;
						}
					}
					List<String> toReturn = new ArrayList<String>();
					for (int i = 0; nl != null && i < nl.getLength(); i++) {
						Node valNode = nl.item(i);
						// An entry with "is" yields that value. Otherwise, when both "from" and
						// "to" are present, it yields a range text: from="1" to="5" gives "%1 to
						// 5%".
						if (valNode.hasAttributes()) {
							if (valNode.getAttributes().getNamedItem("is") != null)
								toReturn.add(valNode.getAttributes().getNamedItem("is").getTextContent());
							else if (valNode.getAttributes().getNamedItem("from") != null && valNode.getAttributes().getNamedItem("to") != null) {
								String from = valNode.getAttributes().getNamedItem("from").getTextContent();
								String to = valNode.getAttributes().getNamedItem("to").getTextContent();
								toReturn.add("%"+from+" to "+to+"%");
							}
						}
					}
					return toReturn;
				}
			}
		}
		return null;
	}
	@Override
	public final ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// The standard XML proposals take precedence; the HML lookup runs only when they are null
		// or empty.
		ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, offset);
		
		if (proposals == null || proposals.length == 0) {
			try {
				// Turns the caret offset into a line and column of the viewer document for the
				// tree walk.
				int line = viewer.getDocument().getLineOfOffset(offset);
	            int column = offset - viewer.getDocument().getLineOffset(line);
	            PositionalXMLReader reader = new PositionalXMLReader();
	           
	            // Reparses the whole current text on every such request, converting it to bytes
	            // with the platform default charset.
	            xmlDocument = reader.readXML(new ByteArrayInputStream(viewer.getDocument().get().getBytes()));
	            // found must be reset before each walk; otherwise a stop left over from an earlier
	            // walk would keep currNode from updating.
	            found = false;
	            visitChildrens(xmlDocument, line, column);
	            readLastToken(viewer.getDocument(), offset);
	            
	            
	            List<String> l = null;
	            // With any other element name l stays null, as it can also from checkValueNode.
	            // The resulting exception is caught below, and the wrapped processor's empty
	            // result is returned.
	            if (currNode.getNodeName().equals("value")) {
	            	l = checkValueNode(currNode);
	            } else if (currNode.getNodeName().equals("attr")) {
	            	l = getAllNodes("/hml/types/*", "id");
	            } else if (currNode.getNodeName().equals("attref")) {
	            	l = getAllNodes("/hml/attributes/*", "id");
	            } else if (currNode.getNodeName().equals("tabref")) {
	            	l = getAllNodes("/hml/xtt/*", "id");
	            } else if (currNode.getNodeName().equals("rulref")) {
	            	l = getAllNodes("/hml/xtt/table/*", "id");
	            }
	            ICompletionProposal[] result = new ICompletionProposal[l.size()];
	            int i = 0;
	            for (String s : l) 
	            	result[i++] = new CompletionProposal(s, offset, 0, s.length());
	            return result;
			} catch (Exception e) {
				e.printStackTrace();
				return proposals;
			}
		}
		
		return proposals;
	}
	/**
	 * The remaining assist queries are answered by the wrapped XML processor unchanged.
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return processor.computeContextInformation(viewer, offset);
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return processor.getCompletionProposalAutoActivationCharacters();
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return processor.getContextInformationAutoActivationCharacters();
	}

	public String getErrorMessage() {
		return processor.getErrorMessage();
	}

	public IContextInformationValidator getContextInformationValidator() {
		return processor.getContextInformationValidator();
	}
}
