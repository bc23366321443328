/*
 * Configures the ARD source viewer for colouring, content assist, formatting and annotation hover.
 * Each feature is registered by partition type name, and these names must match the types produced
 * by ARDDocumentProvider's partitioner. Colouring uses one shared scanner for all five partition
 * types. Content assist and formatting cover only some of the types.
 */
package cysatro.ard.editor;

import cysatro.ard.formatter.ARDDefaultPredicateFormattingStrategy;
import cysatro.ard.formatter.ARDDeflaultFormattingStrategy;
import cysatro.ard.formatter.ARDSplitPredicateFormattingStrategy;
import cysatro.ard.parser.ARDSyntaxRepository;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ARDSourceViewerConfig extends SourceViewerConfiguration {

	/**
	 * Created on the first call to getTagScanner and reused after that.
	 */
	RuleBasedScanner scanner;

	/**
	 * Built once and shared by all five damager/repairers, so every partition type gets the same
	 * colouring. Text that no rule matches is shown in the default blue.
	 */
	protected RuleBasedScanner getTagScanner() {
		if (scanner == null) {
			scanner = new RuleBasedScanner();
			scanner.setRules(ARDSyntaxRepository.getRepositoryObject()
					.getTagScannerRules());
			// The colour is made from Display.getCurrent(), which is null off the UI thread, so
			// the first call must run on the UI thread.
			Color DEFAULT_TAG_COLOR = new Color(Display.getCurrent(), new RGB(
					0, 0, 200));
			scanner.setDefaultReturnToken(new Token(new TextAttribute(
					DEFAULT_TAG_COLOR)));
		}
		return scanner;
	}

	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// Each partition type gets its own damager/repairer, but all of them wrap the same scanner
		// instance.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, "__ard_comment");
		reconciler.setRepairer(dr, "__ard_comment");

		dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr,
				"__ard_default_prediacte");
		reconciler.setRepairer(dr,
				"__ard_default_prediacte");

		dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr,
				"__ard_split_predicate");
		reconciler.setRepairer(dr,
				"__ard_split_predicate");

		dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, "__ard_varda_predicate");
		reconciler.setRepairer(dr, "__ard_varda_predicate");

		return reconciler;
	}

	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();

		// Only the default content, the default predicate and the split predicate partitions get
		// completion. Comment and varda partitions get no proposals.
		assistant.setContentAssistProcessor(new ARDCompletionProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
		assistant.setContentAssistProcessor(new ARDCompletionProcessor(), "__ard_default_prediacte");
		assistant.setContentAssistProcessor(new ARDCompletionProcessor(), "__ard_split_predicate");

		assistant.enableAutoActivation(true);
		// Auto-activation after '(' waits 500 milliseconds before the list appears.
		assistant.setAutoActivationDelay(500);
		assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		return assistant;
	}

	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// Comment and varda partitions have no formatting strategy, so formatting leaves them
		// unchanged.
		ContentFormatter formatter = new ContentFormatter();
		ARDDeflaultFormattingStrategy defaultStrategy = new ARDDeflaultFormattingStrategy();
		ARDDefaultPredicateFormattingStrategy predicateStrategy = new ARDDefaultPredicateFormattingStrategy();
		ARDSplitPredicateFormattingStrategy splitStrategy = new ARDSplitPredicateFormattingStrategy();
		
		formatter.setFormattingStrategy(defaultStrategy, IDocument.DEFAULT_CONTENT_TYPE);
		formatter.setFormattingStrategy(predicateStrategy,"__ard_default_prediacte");
		formatter.setFormattingStrategy(splitStrategy,"__ard_split_predicate");
		return formatter;
	}

	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		// Shows the messages of annotations, such as validation markers, when the pointer hovers
		// over the ruler.
		return new DefaultAnnotationHover();
	}

}
