/*
 * Supplies ARD file documents that are set up for partitioning and live validation.
 * attachPartitioner builds a rule-based scanner from the repository's rules and connects a
 * FastPartitioner that knows the four ARD partition types. The completion processor calls it on
 * its own document copies as well. Each document created here also gets a listener that asks the
 * editor to validate after every change.
 */
package cysatro.ard.editor;

import cysatro.ard.parser.ARDSyntaxRepository;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.ui.editors.text.FileDocumentProvider;

public class ARDDocumentProvider extends FileDocumentProvider {
	
	private ARDTextEditor editor;

	public ARDDocumentProvider(ARDTextEditor editor) {
		this.editor = editor;
	}
	
	public static void attachPartitioner(IDocument document){
		if(document!=null){
			RuleBasedPartitionScanner partitionScanner = new RuleBasedPartitionScanner();
			partitionScanner.setPredicateRules(ARDSyntaxRepository.getRepositoryObject().getPartitionScannerRules());	
		
			// These type names must match those used by the viewer configuration and by the
			// completion processor.
			IDocumentPartitioner partitioner =	new FastPartitioner(partitionScanner,
					new String[]{"__ard_comment", 
								 "__ard_split_predicate", 
								 "__ard_default_prediacte", 
								 "__ard_varda_predicate"});
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
			
		}
	}
	
	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);		
		attachPartitioner(document);		
		document.addDocumentListener(new IDocumentListener(){
			public void documentAboutToBeChanged(DocumentEvent event) {
			}
			public void documentChanged(DocumentEvent event) {
			 	// Runs on every change to the document, so markers are updated as the user types.
			 	editor.validateAndMarkErrors();
			 	
			}});
	
		return document;
	}
}
