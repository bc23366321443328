/*
 * Configures the HMR source viewer's syntax colouring, content assist, formatting and ruler hover,
 * each registered per document partition type. One lazily built rule scanner colours every
 * partition type alike, and each partition type gets its own completion processor instance.
 * Formatting picks a strategy by partition type. The name "__dftl_partition_content_type" is the
 * platform's default content type, covering text that no partition rule claims.
 */
package cysatro.hmr.editor;

import cysatro.hmr.formatter.HMRCommentFormattingStrategy;
import cysatro.hmr.formatter.HMRDeflaultFormattingStrategy;
import cysatro.hmr.formatter.HMRMapFormattingStrategy;
import cysatro.hmr.formatter.HMROneLineDefFormattingStrategy;
import cysatro.hmr.formatter.HMRPatternPredicateFormattingStrategy;
import cysatro.hmr.parser.HMRSyntaxRepository;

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

/**
 * Sets options for editor
 * 
 * 
 */
public class HMRSourceViewerConfig extends SourceViewerConfiguration {

	/**
	 * Built on first use by getTagScanner and shared afterwards by every damager-repairer, so all
	 * partition types are coloured by the same rules.
	 */
	RuleBasedScanner scanner;

	/**
	 * Returns source rule based scanner used in partitions
	 */
	protected RuleBasedScanner getTagScanner() {
		// Because of this lazy creation, the rules are read from the syntax repository only once
		// for each configuration object, and later calls reuse that scanner.
		if (scanner == null) {
			scanner = new RuleBasedScanner();
			scanner.setRules(HMRSyntaxRepository.getRepositoryObject().getTagScannerRules());
			// A colour made without a display holds no system resource, so it needs no disposal. The
			// colour applies to any text that no rule matches.
			Color DEFAULT_TAG_COLOR = new Color(new RGB(0, 0, 200));
			scanner.setDefaultReturnToken(new Token(new TextAttribute(DEFAULT_TAG_COLOR)));
		}
		return scanner;
	}

	/**
	 * Returns Presentation reconciler
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		// Each partition type gets its own DefaultDamagerRepairer, but all of them wrap the same
		// scanner, so a comment partition, for example, is coloured by the same rules as a rule
		// definition. The damager works out which region an edit invalidates, and the repairer
		// recolours that region.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, "__dftl_partition_content_type");
		reconciler.setRepairer(dr, "__dftl_partition_content_type");

		dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, "__hrm_attribute_definition");
		reconciler.setRepairer(dr, "__hrm_attribute_definition");

		dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, "__hrm_call_definition");
		reconciler.setRepairer(dr, "__hrm_call_definition");

		dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, "__hrm_comment");
		reconciler.setRepairer(dr, "__hrm_comment");

		dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, "__hrm_rule_definition");
		reconciler.setRepairer(dr, "__hrm_rule_definition");

		dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, "__hrm_state_definition");
		reconciler.setRepairer(dr, "__hrm_state_definition");

		dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, "__hrm_t_schema_definition");
		reconciler.setRepairer(dr, "__hrm_t_schema_definition");

		dr = new DefaultDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, "__hrm_type_definition");
		reconciler.setRepairer(dr, "__hrm_type_definition");

		return reconciler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#
	 * getContentAssistant(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();
		// A separate HMRCompletionProcessor instance is registered for each of the eight partition
		// types, so assist is available wherever the caret sits, including inside comments.
		assistant.setContentAssistProcessor(new HMRCompletionProcessor(), "__dftl_partition_content_type");
		assistant.setContentAssistProcessor(new HMRCompletionProcessor(), "__hrm_attribute_definition");
		assistant.setContentAssistProcessor(new HMRCompletionProcessor(), "__hrm_call_definition");
		assistant.setContentAssistProcessor(new HMRCompletionProcessor(), "__hrm_comment");
		assistant.setContentAssistProcessor(new HMRCompletionProcessor(), "__hrm_rule_definition");
		assistant.setContentAssistProcessor(new HMRCompletionProcessor(), "__hrm_state_definition");
		assistant.setContentAssistProcessor(new HMRCompletionProcessor(), "__hrm_t_schema_definition");
		assistant.setContentAssistProcessor(new HMRCompletionProcessor(), "__hrm_type_definition");
		// Proposals also pop up by themselves 500 milliseconds after an auto-activation character
		// is typed; which characters count as triggers is decided by the processor.
		assistant.enableAutoActivation(true);
		assistant.setAutoActivationDelay(500);
		assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);

		return assistant;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#
	 * getContentFormatter(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// ContentFormatter is partition aware by default, so each partition is formatted by the
		// strategy registered for its type; a type with no strategy, such as the call definition
		// type, is left unchanged.
		ContentFormatter formatter = new ContentFormatter();
		HMRDeflaultFormattingStrategy defaultStrategy = new HMRDeflaultFormattingStrategy();
		formatter.setFormattingStrategy(defaultStrategy, "__dftl_partition_content_type");

		HMRCommentFormattingStrategy commentStrategy = new HMRCommentFormattingStrategy();
		formatter.setFormattingStrategy(commentStrategy, "__hrm_comment");

		// One strategy instance handles both type and attribute definitions, so any state it keeps
		// between calls is shared by both kinds of partition.
		HMRMapFormattingStrategy mfstrategy = new HMRMapFormattingStrategy();

		formatter.setFormattingStrategy(mfstrategy, "__hrm_type_definition");
		formatter.setFormattingStrategy(mfstrategy, "__hrm_attribute_definition");

		HMRPatternPredicateFormattingStrategy hmrStrategy = new HMRPatternPredicateFormattingStrategy();
		HMROneLineDefFormattingStrategy olStrategy = new HMROneLineDefFormattingStrategy();
		formatter.setFormattingStrategy(olStrategy, "__hrm_state_definition");
		formatter.setFormattingStrategy(olStrategy, "__hrm_t_schema_definition");
		formatter.setFormattingStrategy(olStrategy, "__hrm_xatrg_definition");
		formatter.setFormattingStrategy(olStrategy, "__hrm_xactn_definition");
		formatter.setFormattingStrategy(olStrategy, "__hrm_xhalv_definition");
		formatter.setFormattingStrategy(hmrStrategy, "__hrm_rule_definition");

		return formatter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#
	 * getAnnotationHover(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		// DefaultAnnotationHover shows the messages of the annotations on the ruler line under the
		// mouse pointer.
		return new DefaultAnnotationHover();
	}
}
