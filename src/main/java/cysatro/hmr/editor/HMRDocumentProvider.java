/*
 * Loads HMR files as documents, splits each new document into seven HMR partition types using
 * scanner rules from the syntax repository, and attaches a listener that has the editor
 * re-validate the text after every change. The editor can detach and reattach that listener around
 * bulk edits such as formatting; both calls act on the document this provider created last.
 */
package cysatro.hmr.editor;

import cysatro.hmr.parser.HMRSyntaxRepository;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * @see FileDocumentProvider
 * 
 */
public class HMRDocumentProvider extends FileDocumentProvider {
	HMRTextEditor editor;
	IDocumentListener listener;
	/**
	 * Set by createDocument to the document it built last, so addValidateListener and
	 * remValidateListener fail with a null reference if called before any document has been
	 * created.
	 */
	IDocument document;

	HMRDocumentProvider self;
	ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Constructor
	 * 
	 * @param - editor
	 */
	public HMRDocumentProvider(HMRTextEditor editor) {
		this.editor = editor;
		self = this;
		listener = new IDocumentListener() {

			/**
			 * Revalidates the code after every change
			 */
			public void documentChanged(DocumentEvent event) {
				// Runs after the change has been applied, so the parser sees the new text.
				self.editor.validateAndMarkErrors();
			}

			public void documentAboutToBeChanged(DocumentEvent event) {
			}

		};
	}

	/**
	 * Add document listener that validates the code on change
	 */
	public void addValidateListener() {
		document.addDocumentListener(listener);
	}

	/**
	 * Remove validating listener. Used when need to change text
	 */
	public void remValidateListener() {
		document.removeDocumentListener(listener);
	}

	/**
	 * This is where the setup for document partitioning takes place
	 * 
	 * @param - element
	 */
	@Override
	protected IDocument createDocument(Object element) throws CoreException {
		document = super.createDocument(element);
		if (document != null) {
			RuleBasedPartitionScanner partitionScanner = new RuleBasedPartitionScanner();
			// The predicate rules from the repository decide where each partition starts and ends
			// and which content type it gets.
			partitionScanner.setPredicateRules(HMRSyntaxRepository.getRepositoryObject().getPartitionScannerRules());
			// The partitioner accepts only these content type names, so a type returned by a
			// predicate rule must appear here.
			IDocumentPartitioner partitioner = new FastPartitioner(partitionScanner,
					new String[] { "__hrm_comment",
							"__hrm_type_definition",
							"__hrm_attribute_definition",
							"__hrm_state_definition",
							"__hrm_t_schema_definition",
							"__hrm_rule_definition",
							"__hrm_call_definition" });
			partitioner.connect(document);
			// The listener is attached during creation, so validation starts with the first edit
			// without any further call from the editor.
			addValidateListener();
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}

}
