/*
 * Validates an HML file in the workspace in two stages. validate loads the file's text from an
 * open HMLEditor or from storage and parses it with DTD validation. It then parses the text again
 * with line data and walks every element, checking cross-references by XPath. Elements with a ref
 * attribute must point at an existing target chosen by their element name, type attributes must
 * name a /hml/types/type, and value elements must fall within the domain of the type behind the
 * preceding attref. Errors from both stages gather in errorList and go to CodeErrorHandler at the
 * end, and the checking methods rely on validate having set doc and xmlDocument first.
 */
package cysatro.hml.editor;

import cysatro.common.parser.CodeError;
import cysatro.common.parser.CodeErrorHandler;
import cysatro.editors.HMLEditor;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.StorageDocumentProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class HMLValidator implements IValidator {

	/**
	 * Rebuilt at the start of each validate call; SAX problems, the DOCTYPE check, reference
	 * errors and any exception all land here before being reported together.
	 */
	private List<CodeError> errorList;
	/**
	 * Text of the validated file, taken from the open editor's document or loaded from storage;
	 * handleError turns line indexes into offsets through it.
	 */
	private IDocument doc;
	/**
	 * Tree from the positional second parse; every XPath lookup runs against it, and its nodes
	 * carry the lineNumber data that handleError reads.
	 */
	private Document xmlDocument;
	
	/**
	 * Requires the "lineNumber" user data to hold an integer string, so only nodes of xmlDocument
	 * can be reported here. The number is the IDocument line index, the error's line is one more
	 * (markers count from 1), and the error spans that whole line. A BadLocationException drops
	 * the error.
	 */
	private void handleError(Node node, String message)
	{
		int lineNo = Integer.parseInt((String) node.getUserData("lineNumber"));
		
		try {
			errorList.add(new CodeError(doc.getLineOffset(lineNo), doc.getLineOffset(lineNo) + doc.getLineLength(lineNo), lineNo + 1, 0, message));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void cleanup(IReporter arg0) {

	}

	/**
	 * Runs the lookup on the UI thread through syncExec and blocks until it is done; the
	 * one-element array carries the result out of the anonymous Runnable. Returns the editor for
	 * the given input, the active editor when the input is null, or null when there is no active
	 * page.
	 */
	private IEditorPart getEditor(final IEditorInput editorInput)
	{
		final IEditorPart[] editor = new IEditorPart[1];

		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage activePage = win.getActivePage();

				if (activePage != null) {
					if (editorInput != null) {
						editor[0] = activePage.findEditor(editorInput);
					} else {
						editor[0] = activePage.getActiveEditor();
					}
				}				
			}
		});

		
		return editor[0];
	}
	
	/**
	 * Builds a file editor input from the first URI of the context, or returns null when the
	 * context has none.
	 */
	private IEditorInput findEditor(IValidationContext context)
	{
		String[] uris = context.getURIs();
		if (uris.length > 0) {
			return new FileEditorInput(getFile(uris[0]));
			
		}
		return null;
	}
	
	public IFile getFile(String uri) {
		
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri));
		return file instanceof IFile ? file : null;
	}
	
	public String getPathFromRefName(String refTag, String refId)
	{
		if (refTag.equals("attr")) {
			return "/hml/types/type[@id='" + refId + "']";
		} else if (refTag.equals("attref")) {
			return "/hml/attributes/attr[@id='" + refId + "']";			
		} else if (refTag.equals("tabref")) {
			return "/hml/xtt/table[@id='" + refId + "']";
		} else if (refTag.equals("rulref")) {
			return "/hml/xtt/table/rule[@id='" + refId + "']";
		}
			
		return "";
	}
	
	/**
	 * True when at least one /hml/types/type has this id; a path that fails to compile counts as
	 * not found.
	 */
	private boolean checkTypeId(String id)
	{
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression expr;
		NodeList nl;
		try {
			expr = xpath.compile("/hml/types/type[@id='" + id + "']");
			nl = (NodeList)expr.evaluate(xmlDocument, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			return false;
		}
		
		if (nl.getLength() > 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * First node matching the path that getPathFromRefName builds, or null when nothing matches or
	 * the path fails to compile.
	 */
	private Node getNodeById(String refType, String id)
	{
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression expr;
		NodeList nl;
		try {
			expr = xpath.compile(getPathFromRefName(refType, id));
			nl = (NodeList)expr.evaluate(xmlDocument, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			return null;
		}
		
		return nl.item(0);		
	}
	
	
	/**
	 * Checks that the is attribute of a value element lies in the domain of the type behind its
	 * attref. The attref is searched for among the grandparent's children, and the lookup chain
	 * runs from the attref's ref to an attr, from that attr's type to a type, then to the type's
	 * domain child.
	 */
	public void checkValueNode(Node node)
	{
		Node attrRefNode;
		Node parent = node.getParentNode();
		NodeList pList = node.getParentNode().getParentNode().getChildNodes();
		
		// Starts from the grandparent's second child and, when the parent sits at index 3 or
		// later, takes the child two places before it; with one whitespace text node between
		// elements, a parent at index 5 gives index 3, its preceding element.
		attrRefNode = pList.item(1);
		for (int n = 0; n < pList.getLength(); n++) {
			if (pList.item(n).equals(parent)) {
				if ((n-2)>0) {attrRefNode = pList.item(n-2);}					
			}
		}
		
		if (attrRefNode!=null && attrRefNode.getNodeName()!=null && attrRefNode.getNodeName().equals("attref")) {
			if (attrRefNode.hasAttributes() && attrRefNode.getAttributes().getNamedItem("ref")!=null) {
				if (node.getAttributes().getNamedItem("is") != null) {
					
					String valueToCheck = node.getAttributes().getNamedItem("is").getTextContent();
					// The value any skips the domain check entirely.
					if (valueToCheck.equals("any")) return;
					
					Node attNode = getNodeById(attrRefNode.getNodeName(), attrRefNode.getAttributes().getNamedItem("ref").getTextContent());
					if (attNode != null && attNode.hasAttributes() && attNode.getAttributes().getNamedItem("type")!=null) {
						Node typeNode = getNodeById(attNode.getNodeName(), attNode.getAttributes().getNamedItem("type").getTextContent());
						
						NodeList nl = null;
						
						for (int i=0; typeNode != null && i<typeNode.getChildNodes().getLength(); i++) {
							if (typeNode.getChildNodes().item(i).getNodeName().equals("domain")) {
								nl = typeNode.getChildNodes().item(i).getChildNodes();
								break;
							}
						}						
						// An unknown type is reported on its attr, and a type without a domain
						// takes any value.
						if (nl == null) return;
						
						boolean found = false;

						// A domain entry matches either by an equal is attribute or by a from..to
						// range that is inclusive at both ends: from 1 and to 10 accept the value
						// 7 but not 11.
						for (int i=0; i<nl.getLength(); i++) {
							Node valNode = nl.item(i);
							
							if (valNode.hasAttributes()) {
								if (valNode.getAttributes().getNamedItem("is") != null) {
									found = found || valueToCheck.equals(valNode.getAttributes().getNamedItem("is").getTextContent());
								} else if (valNode.getAttributes().getNamedItem("from") != null && valNode.getAttributes().getNamedItem("to") != null) {
									try {
										long vtc = Long.parseLong(valueToCheck);
										long from = Long.parseLong(valNode.getAttributes().getNamedItem("from").getTextContent());
										long to = Long.parseLong(valNode.getAttributes().getNamedItem("to").getTextContent());
										
										if (from <= vtc && to >= vtc) {
											found = true;
											break;
										}
										
									} catch (NumberFormatException e){
										// A value or bound that is not a whole number reports an
										// error for this range and the loop goes on, so the final
										// check below can add a second error for the same node.
										handleError(node, "Value not in domain");
									}
								}
							}							
						}
						
						// Reached with found false when no is entry equals the value and no range
						// contains it, which includes a domain with no entries.
						if (!found) {
							handleError(node, "Value not in domain ff");
						}
						
					}					
					
				}				
				
			}
		}
		
	}
	
	/**
	 * Depth-first walk over element nodes only, so text and comment children are skipped. Each
	 * element with attributes gets the domain check if it is a value element, and then its type
	 * and ref attributes are resolved. Each check reports on its own, so one element can yield
	 * several errors.
	 */
	public void visitChildrens(Node node) {
		// check references in nodes
		
		if (node.hasAttributes())		
		{
			if (node.getNodeName().equals("value")) {
				checkValueNode(node);
			}
			
			
			Node type = node.getAttributes().getNamedItem("type");
			
			if (type != null)
			{
				if (!checkTypeId(type.getTextContent())) {				
					handleError(node, "Wrong reference:" + type.getTextContent());
				}			
			}
						
			Node ref = node.getAttributes().getNamedItem("ref");
			
			if (ref != null)
			{
				String refId = ref.getTextContent();
				
				Node refNode = null;
				
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				XPathExpression expr;
				NodeList nl;
									
				try {
					// The element's own name picks the target path; when the path fails to compile
					// or matches nothing, refNode stays null and the reference is reported as
					// wrong.
					expr = xpath.compile(getPathFromRefName(node.getNodeName(), refId));
					nl = (NodeList)expr.evaluate(xmlDocument, XPathConstants.NODESET);
					refNode = nl.item(0);
				} catch (XPathExpressionException e) {
					e.printStackTrace();
				}
							
				if (refNode == null) {
					handleError(node, "Wrong reference:" + refId);
				}
			}
		}
		
		NodeList nodeList = node.getChildNodes();

		  for (int i = 0; i < nodeList.getLength(); i++) {

			Node currentNode = nodeList.item(i);

			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				visitChildrens(currentNode);
			}

		  }
	  }
	
	public void validateContent(DOMSource source) {
		visitChildrens(source.getNode());
	}

	@Override
	public void validate(IValidationContext context, final IReporter reporter) throws ValidationException {
		// A fresh list for each run, so errors from an earlier validation do not carry into this
		// one.
		errorList = new ArrayList<CodeError>();
		
		// Only the first URI of the context is validated.
		IFile resource = (IFile) ResourcesPlugin.getWorkspace().getRoot().findMember(context.getURIs()[0]);
		
		CodeErrorHandler errorHandler = new CodeErrorHandler(resource, "Testowy");
		errorHandler.cleanErrors();
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// DTD validation turns grammar problems in the document into the error callbacks
			// registered below.
			factory.setValidating(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// Each callback records the problem with its line and column and returns without
			// throwing, so recoverable errors and warnings let the parse continue; the catch below
			// records any exception that still ends the parse.
			builder.setErrorHandler(new ErrorHandler() {
				
				@Override
				public void fatalError(SAXParseException e) throws SAXException {					
					
					errorList.add(new CodeError(-1, -1, e.getLineNumber(), e.getColumnNumber(), e.getMessage()));
					
				}
				
				@Override
				public void error(SAXParseException e) throws SAXParseException {
					
					errorList.add(new CodeError(-1, -1, e.getLineNumber(), e.getColumnNumber(), e.getMessage()));
					
				}
				
				@Override
				public void warning(SAXParseException e) throws SAXParseException {
					
					errorList.add(new CodeError(-1, -1, e.getLineNumber(), e.getColumnNumber(), e.getMessage()));
					
				}
			});
			
			
			IEditorInput ei = findEditor(context);
			IEditorPart ePart = getEditor(ei);
			
			// An HMLEditor showing the file supplies its editor document, so text typed but not
			// yet saved is validated too.
			if (ePart instanceof HMLEditor) {
				
				HMLEditor editor = (HMLEditor)ePart;			
				ITextEditor e = editor.getEditor();
				IDocumentProvider dcp = e.getDocumentProvider();
				
				doc = dcp.getDocument(editor.getEditorInput());

			} else {
				// A file no HMLEditor shows is validated from its saved content.
				IDocumentProvider dcp = new StorageDocumentProvider();
				dcp.connect(ei);
				doc = dcp.getDocument(ei);
				dcp.disconnect(ei);
			}
			
			// The file's location is the system id, so the hml.dtd the DOCTYPE names is read from
			// beside the file.
			InputSource input = new InputSource(new StringReader(doc.get()));
			input.setSystemId(resource.getLocationURI().toString());
			Document xmlDoc = builder.parse(input);
			
			DOMSource source = new DOMSource(xmlDoc);				
			
			DocumentType doctype = xmlDoc.getDoctype();			
			if (doctype == null || !doctype.getName().equals("hml")) {
				errorList.add(new CodeError(-1, -1, 1, 0, "To Vadation add <!DOCTYPE hml SYSTEM \"hml.dtd\"> "));
			}		
					
			// Writes the first parse to standard output; the result is not used any further.
			StreamResult result = new StreamResult(System.out);
			
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(source, result);
			
			// A second parse gives the nodes the line data that handleError needs. xmlDocument
			// must be set before validateContent because the XPath helpers query it.
			// getBytes() uses the platform default charset.
			xmlDocument = PositionalXMLReader.readXML(new ByteArrayInputStream(doc.get().getBytes()));
			
			validateContent(new DOMSource(xmlDocument));
			
		} catch (Exception e) {			
			CodeError ce = new CodeError(-1, -1, 0, 0, e.getMessage());
			e.printStackTrace();
			errorList.add(ce);
		}
		
        // Every collected error, from parsing, the DOCTYPE check, the reference checks or an
        // exception, is handed over in one call, even when validation stopped partway.
        errorHandler.handleErrors(errorList.toArray(new CodeError[0]));
	}
	

}
