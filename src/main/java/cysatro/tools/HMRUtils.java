package cysatro.tools;

import JHeroic.JHModel;

import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;
import cysatro.hmr.parser.HMRCodeParser;
import cysatro.hmr.parser.HMRSyntaxRepository;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

/**
 * This class contains some helpful utils to work with HMR specification.
 * For example, getting specification text from HeaRT.
 */
public class HMRUtils {
	
	/**
	 * Get model specification from HeaRT and return parsed instance.
	 * 
	 * @param model model to retrieve
	 * @return parsed model, or null if the model could not be retrieved
	 */
	public static HMRCodeParser parseModel(JHModel model) {		
		String content = "";
		
		try {
			
			content = CysatroJHeroic.getInstance().getUserModel (EJHeroicServerType.JHEROIC_HEART,
					 model.getUserName(), model.getModelName(), "hmr", "[[all]]");
			
		} catch (Exception e) {
			// Any failure while fetching the model makes the method return null, as its contract
			// states.
			return null;
		}
		
		// A reply whose text before the first comma is "true" carries the model after ", " plus
		// two trailing characters. For example, with the comma at index 4 in a 20-character reply,
		// the model is characters 6 to 17. Any other reply is parsed whole.
		if (content.startsWith("true,")) {
			content = 
				content.substring(content.indexOf(',') + 2, content.length() - 2);
		}
		
		IDocument doc = new Document();
		doc.set(content);
		
		
		if (doc!=null) {
			RuleBasedPartitionScanner pScanner = new RuleBasedPartitionScanner();
			pScanner.setPredicateRules(HMRSyntaxRepository.getRepositoryObject().getPartitionScannerRules());
	
			// These content types must match the tokens of the repository's scanner rules.
			// getHeaRTModel filters regions on these strings.
			IDocumentPartitioner partitioner = 
			new FastPartitioner(pScanner,
				new String[] {	"__hrm_comment",
					  		"__hrm_type_definition",
					  		"__hrm_attribute_definition",
					  		"__hrm_state_definition",
					  		"__hrm_t_schema_definition",
					  		"__hrm_rule_definition",
					  		"__hrm_call_definition",
					  		"__hrm_xactn_definition",
					  		"__hrm_xatrg_definition",
					  		"__hrm_xhalv_definition",
					  		"__hrm_xtpgr_definition",
					  		"__hrm_xtraj_definition"
							}); 
		
				
			partitioner.connect(doc);
			doc.setDocumentPartitioner(partitioner);
		
			// Partitioning is computed before the parser is built, so the parser reads typed
			// regions.
			partitioner.computePartitioning(0, doc.getLength());
		}
		
		HMRCodeParser parser = 
			new HMRCodeParser(doc);
	
		parser.parse(0,0);
		
		return parser;
	}
	
	/**
	 * Method for isolating the model without formulae from all the document
	 * 
	 * @param doc HMR document
	 * @return HMR without formulae
	 * @throws BadLocationException 
	 */
	public static String getHeaRTModel(IDocument doc) throws BadLocationException{
		StringBuilder sb = new StringBuilder();
		
		RuleBasedPartitionScanner pScanner = new RuleBasedPartitionScanner();
		pScanner.setPredicateRules(HMRSyntaxRepository.getRepositoryObject().getPartitionScannerRules());
	
		IDocumentPartitioner partitioner = 
		new FastPartitioner(pScanner,
			new String[] {	"__hrm_comment",
				  		"__hrm_type_definition",
				  		"__hrm_attribute_definition",
				  		"__hrm_state_definition",
				  		"__hrm_t_schema_definition",
				  		"__hrm_rule_definition",
				  		"__hrm_call_definition"
						}); 
		
		// The document keeps this partitioner after the call, in place of any it had before, which
		// is disconnected.
		if (doc.getDocumentPartitioner() != null)
			doc.getDocumentPartitioner().disconnect();
		partitioner.connect(doc);
		doc.setDocumentPartitioner(partitioner);
		
		// Comment regions and untyped text are dropped. The kept regions are joined in document
		// order with no separator.
		ITypedRegion[] regions = doc.computePartitioning(0, doc.getLength());
		for(int i=0;i< regions.length;i++)
			if(	(regions[i].getType().equals("__hrm_type_definition")) ||
				(regions[i].getType().equals("__hrm_attribute_definition")) ||
				(regions[i].getType().equals("__hrm_t_schema_definition")) ||
				(regions[i].getType().equals("__hrm_rule_definition")) ||
				(regions[i].getType().equals("__hrm_state_definition")) ||
				(regions[i].getType().equals("__hrm_call_definition"))){
				
				sb.append(doc.get(regions[i].getOffset(), regions[i].getLength()));
			}
		
		return sb.toString();
	}

}
