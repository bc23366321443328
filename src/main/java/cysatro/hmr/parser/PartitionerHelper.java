/*
 * Turns a plain string into partitions, using the repository's rules, and finds the partition that
 * contains an offset. Each call builds a fresh Document and partitioner, so the whole content is
 * scanned again every time.
 */
package cysatro.hmr.parser;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

public class PartitionerHelper {

	public static IDocumentPartitioner getPartitioner(String content) {
		RuleBasedPartitionScanner partitionScanner = new RuleBasedPartitionScanner();
	    // Fetching the repository here also fills predicateDomain the first time it is called.
	    partitionScanner.setPredicateRules(HMRSyntaxRepository.getRepositoryObject().getPartitionScannerRules());
	    // The legal content types here cover every token type that the partition rules produce.
	    IDocumentPartitioner partitioner = new FastPartitioner(partitionScanner, 
	                     new String[]{ HMRSyntaxRepository.HRM_COMMENT,                           
	                     				HMRSyntaxRepository.HRM_TYPE_DEFINITION, 
	                     				HMRSyntaxRepository.HRM_ATTRIBUTE_DEFINITION, 
	                     				HMRSyntaxRepository.HRM_STATE_DEFINITION, 
	                     				HMRSyntaxRepository.HRM_T_SCHEMA_DEFINITION, 
	                     				HMRSyntaxRepository.HRM_RULE_DEFINITION,
	                     				HMRSyntaxRepository.HRM_CALL_DEFINITION,
	                     				HMRSyntaxRepository.HRM_XACTN_DEFINITION,
	                     				HMRSyntaxRepository.HRM_XATRG_DEFINITION,
	                     				HMRSyntaxRepository.HRM_XHALV_DEFINITION,
	                     				HMRSyntaxRepository.HRM_XTPGR_DEFINITION,
	                     				HMRSyntaxRepository.HRM_XTRAJ_DEFINITION,
	                     				});
		IDocument doc = new Document(content);
		// Connecting runs the first partitioning over the whole document. The Document is local,
		// so the partitioner only reflects this string.
		partitioner.connect(doc);
		return partitioner;
	}
	
	
	public static ITypedRegion getPartition(int offset, String content){
		
		IDocumentPartitioner partitioner = PartitionerHelper.getPartitioner(content);
		// Example: given partitions (offset 0, length 5) and (offset 5, length 7), offset 5 fails
		// the first test because 0+5 > 5 is false. It passes the second test because 5 <= 5 and 12
		// > 5.
		ITypedRegion[] partitions = partitioner.computePartitioning(0, content.length());
		
		for(int i = 0; i < partitions.length; i++){
			// Ranges are half-open, so an offset equal to a partition's end belongs to the next
			// one. An offset at content.length() gets the partitioner's partition there.
			if(partitions[i].getOffset() <= offset && partitions[i].getOffset() + partitions[i].getLength() > offset){
				return partitions[i];
			}
		}
		
		
		return partitioner.getPartition(offset);
	}
}
