package cysatro.hml.editor;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;

/**
 * The HML source viewer configuration: WST's XML configuration whose content assist goes through
 * HMLCompletionProcessor.
 */
@SuppressWarnings("restriction")
public class HMLConfiguration extends StructuredTextViewerConfigurationXML {

	@Override
	protected IContentAssistProcessor[] getContentAssistProcessors(ISourceViewer sourceViewer, String partitionType) {
		return new IContentAssistProcessor[] { new HMLCompletionProcessor(getContentAssistant(), partitionType, sourceViewer) };
	}
}
