/*
 * Checks a document of ard_* predicate calls against the declarations those calls build up, and
 * collects positioned errors instead of throwing. parse asks the document's partitioner for
 * regions. It splits each predicate region into a name and an argument text with
 * tokenizePartition, then dispatches on the name to a handler. The handlers read and update shared
 * maps of declared attributes, properties, dependencies and finalized arrays. Arguments are split
 * on top-level commas, bracketed texts are treated as nested arrays, and all comparisons use the
 * text with whitespace removed; a predicate only sees declarations made by partitions before it.
 */
package cysatro.ard.parser;

import cysatro.ard.outline.ARDTreeElement;
import cysatro.common.Pair;
import cysatro.common.parser.CodeError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TypedRegion;

public class ARDCodeParser {


    /**
     * Lista atrybutów w deklaracji
     */
    private HashMap decAttrMap; 

    /**
     * Lista prperty w deklaracji
     */
    private HashMap decPropMap;

    /**
     * Lista dependency w deklaracji
     */
    private HashMap decDepMap;

    /**
     * Keys are normalized array texts recorded by ard_finalize and by multi-element sub-arrays of
     * ard_split; values are always null, so this map, like the other three, serves as a set.
     */
    private HashMap finAttrMap;

    /**
     * One outline element per predicate partition, in document order, whatever its predicate name.
     */
    private List outlineElements;

    private IDocument document;

    /**
     * Filled only through handleError and recreated on every parse call.
     */
    private List errorList;

    /**
     * All maps and lists stay null until parse runs, so the getters require a prior parse.
     */
    public ARDCodeParser(IDocument document) {
	super();
	this.document = document;
    }

    /**
     * At depth 1, reports each element of arg's array whose normalized text is not a key of map.
     * At a higher depth each element must itself be a valid array and is checked one level deeper,
     * so depth 2 on [[a,b],[c]] ends up checking a, b and c against the map.
     */
    private void isMapContainingArray(HashMap map, ITypedRegion arg, int depth) throws BadLocationException{
	ITypedRegion parts[] =  parseArray(arg);
	if (depth == 1){
	    for (int i =0 ; i < parts.length; i++)
	    {
		String part = regionToString(parts[i]);
		if (! map.containsKey(part)){ 
		    handleError(parts[i], new StringBuilder("Attribute ").append(part).append
			    ("does no exist").toString());
		}
	    }
	}
	else{
	    for (int i =0 ; i < parts.length; i++)
	    {
		String part =  regionToString(parts[i]);
		// Plain names at a depth above 1 are reported instead of being descended into.
		if (isValidArray(part)){
		    isMapContainingArray(map,parts[i],depth-1);
		}
		else{
		    handleError(parts[i], new StringBuilder(part).append("is not valid array").toString());
		}
	    }
	}
    }

    /**
     * Reports errors rather than throwing, on the 1-based line that markers take. If the offset is
     * outside the document, line is -1 (0 in the error). Then getLineOffset(-1) fails too, so
     * column is -1. endChar is exclusive.
     */
    private void handleError(ITypedRegion r, String s){
	int startChar = r.getOffset();
	int endChar = r.getOffset() + r.getLength() ;
	int line ; 
	try {
	    line =document.getLineOfOffset(r.getOffset());
	} catch (BadLocationException e) {
	    line = -1;
	}
	int column;
	try {
	    column =  r.getOffset() - document.getLineOffset(line);
	} catch (BadLocationException e) {
	    column = -1;
	}
	errorList.add(new CodeError(startChar, endChar, line + 1, column, s));
    }



    /**
     * Narrows r to the span from its first '[' to its last ']'. If that span is one balanced
     * array, it strips the outer brackets and splits the inside on top-level commas; otherwise the
     * narrowed span is the only element. E.g. ' [a,[b,c]] ' gives a and [b,c].
     */
    private ITypedRegion[] parseArray(ITypedRegion r) throws BadLocationException{

	ITypedRegion res[];
	r = trimRegion(r);

	if (isValidArray(regionToString(r))){

	    r = new TypedRegion(r.getOffset()+1, r.getLength()-2, r.getType());
	    res = parseArguments(r);

	}
	else{
	    res  = new ITypedRegion[1];
	    res[0]= r;
	}

	return res;
    }

    /**
     * Splits r on commas outside square brackets, with counter holding the nesting depth; the
     * parts are document regions that keep their surrounding whitespace. E.g. 'a, [b,c], d' yields
     * 'a', ' [b,c]' and ' d'. The last part is always added after the loop, so k top-level commas
     * give k+1 parts and an empty text gives one empty part.
     */
    private ITypedRegion[] parseArguments(ITypedRegion r) throws BadLocationException {
	int counter = 0;
	int lastSeparatorIndex = -1;
	List<ITypedRegion> parts = new ArrayList<ITypedRegion>();
	String s = document.get(r.getOffset(),r.getLength());
	for (int i = 0; i< s.length(); ++i){
	    switch (s.charAt(i)){
	    case ',':{
		if (counter == 0){
		    // The part runs from just after the previous separator, or from index 0 since
		    // lastSeparatorIndex starts at -1, up to this comma.
		    parts.add( new TypedRegion(r.getOffset()+lastSeparatorIndex+1, i-(lastSeparatorIndex+1), ""));
		    lastSeparatorIndex = i;
		}
	    }break;
	    case '[':{
		++counter;

	    }break;
	    case ']':{
		--counter;
	    }break;
	    default:
		break;
	    }}
	parts.add(new TypedRegion(r.getOffset()+(lastSeparatorIndex+1), r.getLength() - (lastSeparatorIndex + 1), "") );
	return parts.toArray(new ITypedRegion[(parts.size())]);
    }



    /**
     * True only if s starts with '[', ends with ']' and those two brackets enclose each other.
     * Depth starts at 1 and must stay positive over the inner characters, so [[a],b] passes while
     * [a][b] fails because depth drops to 0 at the inner ']'.
     */
    private boolean isValidArray(String s){

	if (s.charAt(0) == '['  && s.charAt(s.length()-1) == ']' ){
	    int counter = 1;
	    for (int i = 1; i < s.length() - 1; ++i){
		switch (s.charAt(i)){
		case '[': ++counter;break;
		case ']': --counter;break;
		default:break;
		}
		if (counter <= 0){
		    return false;
		}
	    }


	    // Closing the outer bracket must bring depth to exactly 0, so an unclosed inner bracket as
	    // in [[a] fails here.
	    if ( --counter==0){
		return true;
	    }
	    else {
		return false;
	    }
	}
	else {
	    return false;
	}
    }

    /**
     * Records the whole normalized argument text as an attribute key and reports a duplicate, then
     * requires exactly one top-level argument; the key is stored even when that count check fails.
     * A bracketed list counts as one argument, so [a, b] is stored as '[a,b]'.
     */
    private void parseArd_att_addPredicate(ITypedRegion arg){
	String argStr = regionToString(arg);
	if (decAttrMap.containsKey(argStr)){
	    handleError(arg, new StringBuilder(argStr).append(" Attribute already exists").toString());
	}
	else {
	    decAttrMap.put(argStr, null);
	}
	try {
	    ITypedRegion[] arguments = parseArguments(arg);
	    if (arguments.length != 1){
		handleError(arg, "Wrong number of attributes");
	    }
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Mirror of the add: removes the key or reports it missing, then applies the same one-argument
     * check.
     */
    private void parseArd_att_delPredicate(ITypedRegion arg){
	String argStr = regionToString(arg);
	if (decAttrMap.containsKey(argStr)){
	    decAttrMap.remove(argStr);
	}
	else {
	    handleError(arg, new StringBuilder(argStr).append(" Attribute dont exists").toString());
	}
	try {
	    ITypedRegion[] arguments = parseArguments(arg);
	    if (arguments.length != 1){
		handleError(arg, "Wrong number of attributes");
	    }
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Same steps as the attribute add, applied to the property map.
     */
    private void parseArd_att_addProperty(ITypedRegion arg){
	String argStr = regionToString(arg);
	if (decPropMap.containsKey(argStr)){
	    handleError(arg, new StringBuilder(argStr).append(" Property already exists").toString());
	}
	else {
	    decPropMap.put(argStr, null);
	}
	try {
	    ITypedRegion[] arguments = parseArguments(arg);
	    if (arguments.length != 1){
		handleError(arg, "Wrong number of attributes");
	    }
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Removes a declared property or reports it missing, with the same one-argument check.
     */
    private void parseArd_att_delProperty(ITypedRegion arg){
	String argStr = regionToString(arg);
	if (decPropMap.containsKey(argStr)){
	    decPropMap.remove(argStr);
	}
	else {
	    handleError(arg, new StringBuilder(argStr).append(" Property dont exists").toString());
	}
	try {
	    ITypedRegion[] arguments = parseArguments(arg);
	    if (arguments.length != 1){
		handleError(arg, "Wrong number of attributes");
	    }
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Takes two arguments, each an array whose elements must be declared attributes, and stores
     * the pair of their normalized texts as a dependency key. A wrong count returns before the map
     * is touched. E.g. [a], [b, c] stores the Pair of '[a]' and '[b,c]', and a pair already
     * present as a key is reported.
     */
    private void parseArd_addDependency(ITypedRegion arg){
	String argStr = regionToString(arg);
	ITypedRegion [] arguments = null;
	try {
	    arguments = parseArguments(arg);
	    if (arguments.length != 2){
		handleError(arg, "Wrong number of attributes");
		return;
	    }
	    // Both arguments are checked even if the first fails, so each missing attribute gets its
	    // own error.
	    isMapContainingArray(decAttrMap, arguments[0], 1);
	    isMapContainingArray(decAttrMap, arguments[1], 1);  
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
	if (decDepMap.containsKey(new Pair(regionToString(arguments[0]), regionToString(arguments[1])))){
	    handleError(arg, new StringBuilder(argStr).append(" Property already exists").toString());
	}
	else {
	    decDepMap.put(new Pair(regionToString(arguments[0]), regionToString(arguments[1])), null);
	}
	//TODO przemyslec jaka deklaracje dependency zapisujemy i czy trzeba napewno rozmontywac podtablice
    }

    /**
     * Reverse of the dependency add: it runs the same argument checks, then removes the pair key
     * or reports it missing.
     */
    private void parseArd_delDependency(ITypedRegion arg){
	String argStr = regionToString(arg);
	ITypedRegion [] arguments = null;
	try {
	    arguments = parseArguments(arg);
	    if (arguments.length != 2){
		handleError(arg, "Wrong number of attributes");
		return;
	    }
	    isMapContainingArray(decAttrMap, arguments[0], 1);
	    isMapContainingArray(decAttrMap, arguments[1], 1);
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
	Pair key = (new Pair(regionToString(arguments[0]), regionToString(arguments[1])));
	if (!decDepMap.containsKey(key)){
	    handleError(arg, new StringBuilder(argStr).append(" Dependency dont exists").toString());
	}
	else {
	    decDepMap.remove(key);
	}
    }

    /**
     * Checks that the single argument's elements are declared attributes; nothing is recorded in
     * any map, and exceptions are only printed, never turned into errors.
     */
    private void parseArd_property_addPredicate(ITypedRegion arg){
	regionToString(arg);
	try {
	    ITypedRegion []arguments = parseArguments(arg);
	    regionToString(arguments[0]);
	    isMapContainingArray(decAttrMap, arguments[0], 1);
	    if (arguments.length != 1){
		handleError(arg, "Wrong number of attributes");
	    }

	} catch (Exception e1) {
	    e1.printStackTrace();
	}
    }

    /**
     * Same checks as the property add; nothing is removed from any map.
     */
    private void parseArd_property_delPredicate(ITypedRegion arg){
	regionToString(arg);
	try {
	    ITypedRegion []arguments = parseArguments(arg);
	    regionToString(arguments[0]);
	    isMapContainingArray(decAttrMap, arguments[0], 1);
	    if (arguments.length != 1){
		handleError(arg, "Wrong number of attributes");
	    }
	} catch (Exception e1) {
	    e1.printStackTrace();
	}
    }

    /**
     * Both arguments must be arrays of declared attributes. The second one's normalized text is
     * recorded in finAttrMap as awaiting a split, and a duplicate is reported.
     */
    private void parseArd_finalizePredicate(ITypedRegion arg){
	try {
	    ITypedRegion []arguments = parseArguments(arg);
	    String firstArg = regionToString(arguments[0]);
	    // With fewer than two arguments this index throws and the catch only prints it, so the
	    // arity check at the end reports only extra arguments.
	    String secondArg = regionToString(arguments[1]);
	    if (!isValidArray(firstArg)){
		handleError(arguments[0],new StringBuilder(firstArg).append(" not valid array").toString() );
	    }
	    if (!isValidArray(secondArg)){
		handleError(arguments[1],new StringBuilder(secondArg).append(" not valid array").toString() );
	    }
	    isMapContainingArray(decAttrMap, arguments[0], 1);
	    isMapContainingArray(decAttrMap, arguments[1], 1);

	    regionToString(arguments[0]);
	    String argument1 = regionToString(arguments[1]);
	    if (finAttrMap.containsKey(argument1)){
		handleError(arguments[1], new StringBuilder(argument1).append("Attribute already exists").toString());
	    }
	    else{
		finAttrMap.put(argument1, null); 
	    }
	    //TODO do przemyslenia
	    if (arguments.length != 2){
		handleError(arg, "Wrong number of attributes");
	    }
	} catch (Exception e1) {
	    e1.printStackTrace();
	}

    }

    /**
     * Returns the span from the first '[' to the last ']' inclusive, dropping the text outside
     * them. E.g. '  [a,b] ' at offset 10 becomes offset 12, length 5.
     */
    private ITypedRegion  trimRegion(ITypedRegion r) throws BadLocationException{
	String s = document.get(r.getOffset(), r.getLength());
	int fo = s.indexOf('[');
	int ec = s.lastIndexOf(']');
	return new TypedRegion(r.getOffset()+fo, ec - fo + 1, r.getType());
    }


    /**
     * Replaces a finalized array with its parts. The first argument must be a key in finAttrMap
     * and is removed from it, and the second must be an array of arrays of declared attributes.
     * Each sub-array of the second with more than one element becomes a new finalized key, so it
     * can be split again. E.g. ard_split([a,b,c], [[a,b],[c]], …) removes '[a,b,c]' and adds
     * '[a,b]' but not '[c]'.
     */
    private void parseArd_splitPredicate(ITypedRegion arg){
	try {
	    ITypedRegion []arguments = parseArguments(arg);
	    String firstArg = regionToString(arguments[0]);
	    String secondArg = regionToString(arguments[1]);
	    regionToString(arguments[2]);
	    if (!isValidArray(firstArg)){
		handleError(arguments[0],new StringBuilder(firstArg).append(" not valid array").toString() );
	    }
	    if (!isValidArray(secondArg)){
		handleError(arguments[1],new StringBuilder(secondArg).append(" not valid array").toString() );
	    }

	    trimRegion(arguments[0]);

	    trimRegion(arguments[1]);

	    trimRegion(arguments[2]);
	    //TODO trimmuj nawiasy


	    String sReg = regionToString(arguments[0]);
	    if (!finAttrMap.containsKey(sReg)){
		handleError(arguments[0],"Not valid argument");
	    }
	    else{
		finAttrMap.remove(sReg);
	    }


	    // Depth 2 means every element is a sub-array whose entries are attributes; the third
	    // argument is checked one nesting level deeper.
	    isMapContainingArray(decAttrMap, trimRegion(arguments[1]), 2); 
	    isMapContainingArray(decAttrMap, trimRegion(arguments[2]), 3);
	    ITypedRegion[] subArrays = parseArray(arguments[1]);

	    for (ITypedRegion reg : subArrays){
		String subArray = regionToString(reg);
		// A single-element sub-array yields one part and is not kept for further splitting.
		ITypedRegion[] argumentInTab = parseArray(reg);
		if (!finAttrMap.containsKey(subArray) && argumentInTab.length > 1){
		    finAttrMap.put(subArray, null);
		}
	    }
	    finAttrMap.remove(firstArg);
	    if (arguments.length != 3){
		handleError(arg, "Wrong number of attributes");
	    }

	} catch (Exception e1) {
	    e1.printStackTrace();
	}    
    }
    //******************************
    //********** get methods **********************************
    public String[] getAttributes(){
	// The order of the returned keys follows the HashMap and is not defined.
	Set s = decAttrMap.keySet();
	return (String[]) decAttrMap.keySet().toArray(new String[s.size()]);
    }

    /**
     * Finalized arrays not yet split, plus the multi-element sub-arrays added by ard_split.
     */
    public String[] getAttributesToSplit(){
	Set s = finAttrMap.keySet();
	return (String[])finAttrMap.keySet().toArray(new String[s.size()]);
    }

    public String[] getProperties(){
	Set s = decPropMap.keySet();
	return (String[]) decPropMap.keySet().toArray(new String[s.size()]);
    }
    public Pair[] getDependences() {
	Set s = decDepMap.keySet();
	return (Pair[]) decDepMap.keySet().toArray(new Pair[s.size()]);
    }
    public ARDTreeElement[] getOutlineContent(){
	return (ARDTreeElement[])outlineElements.toArray(new ARDTreeElement[outlineElements.size()]);
    }

    /**
     * Errors in the order they were reported during the last parse.
     */
    public CodeError[] getErrors(){
	return (CodeError[]) errorList.toArray(new CodeError[errorList.size()]);
    }
    /**
     * Splits a predicate partition at its first '(' into the name before it and the argument text,
     * dropping the final character. E.g. 'ard_att_add(a)' of length 14 has '(' at 11, giving a
     * name of length 11 and arguments of length 14-11-2 = 1.
     */
    public ITypedRegion[] tokenizePartition(IDocument doc, ITypedRegion partition) throws BadLocationException {

	String content = doc.get(partition.getOffset(), partition.getLength());

	int oindex = content.indexOf('(');

	ITypedRegion res[] = new ITypedRegion[2];
	res[0] = new TypedRegion(partition.getOffset(), oindex, "");

	// arguments between '(' and the closing ')'
	res[1] = new TypedRegion(partition.getOffset()+oindex+1,  content.length() - oindex - 2,
		"");

	return res;
    }


    /**
     * Removes all whitespace, so ' [a, b] ' and '[a,b]' compare equal as map keys; a region
     * outside the document reads as an empty string.
     */
    private String regionToString(ITypedRegion r){
	String content ;
	try {
	    content = document.get(r.getOffset(), r.getLength());
	} catch (BadLocationException e) {
	    content = "";
	}
	content = content.trim();
	content = content.replaceAll("\n", "");
	content = content.replaceAll("\\s+","");
	return content;
    }

    /**
     * Returns the first character for which Character.isLetter holds, or null when none does; e.g.
     * '_1ab' gives 'a'.
     */
    public static Character getFirstLetter(String word){
	for (int i = 0;i < word.length(); i++){
	    if (Character.isLetter(word.charAt(i) ) == true){
		return Character.valueOf(word.charAt(i));
	    }
	}
	return null;
    }

    /**
     * 
     * TODO include something to update already defined data
     */
    public void parse (int offset, int length) {

	// Every call starts from empty state, so declarations never carry over between parses.
	decAttrMap = new HashMap();
	decPropMap = new HashMap();
	decDepMap = new HashMap();
	finAttrMap = new HashMap();
	outlineElements = new ArrayList(); 

	errorList = new ArrayList();
	ITypedRegion partitions[];

	// Without a partitioner the fresh empty state remains and nothing is reported.
	IDocumentPartitioner partitioner = document.getDocumentPartitioner();
	if ( partitioner == null) 
	    return; 


	// A length of 0 means partitioning from offset with the full document length rather than an
	// empty range.
	if (length == 0 ){ 
	    partitions = partitioner.computePartitioning(offset, document.getLength() );
	}
	else {
	    partitions = partitioner.computePartitioning(offset, length );
	}

	for (int i = 0; i < partitions.length; ++i)
	{
	    try {
		if (partitions[i].getType().equals("__ard_default_prediacte") 
			|| partitions[i].getType().
			equals("__ard_split_predicate")){
		    // An unknown predicate name matches no handler but is still added to the outline,
		    // without an error.
		    ITypedRegion[] parts  = tokenizePartition(document,partitions[i]);
		    String predicate = regionToString(parts[0]);
		    if (predicate.equals("ard_att_add")){
			parseArd_att_addPredicate(parts[1]);
		    }
		    else if    (predicate.equals ("ard_property_add")){
			parseArd_property_addPredicate (parts[1]);
		    }
		    else if (predicate.equals("ard_finalize")){
			parseArd_finalizePredicate (parts[1]);
		    }
		    else if (predicate.equals("ard_split")){
			parseArd_splitPredicate (parts[1]);
		    }
		    else if (predicate.equals("ard_att_del")){
			parseArd_att_delPredicate (parts[1]);
		    }
		    else if (predicate.equals("ard_property_del")){

			parseArd_property_delPredicate(parts[1]);
		    }
		    else if (predicate.equals("ard_depend_add")){

			parseArd_addDependency(parts[1]);
		    }
		    if (predicate.equals("ard_depend_del")){

			parseArd_delDependency(parts[1]);			
		    }
		    //TREE ARD
		    outlineElements.add(new ARDTreeElement(regionToString(partitions[i]), partitions[i]));
		}
		else if ( partitions[i].getType().equals(
			IDocument.DEFAULT_CONTENT_TYPE)){
		    // Text between predicates may only be whitespace plus a comma, a period or '.:-';
		    // anything else is reported.
		    String pCont = document.get(partitions[i].getOffset(),partitions[i].getLength()).replaceAll("\\s+", ""); 
		    if (!pCont.equals("") && !pCont.equals(",") && !pCont.equals(".") && !pCont.equals(".:-"))
			handleError(partitions[i], "unrecognized partition");
		}

	    } catch (BadLocationException e) {

		e.printStackTrace();
	    }}
      

	// Scanning backwards finds the last predicate partition, and break stops right after it, so
	// only that one is checked. Its '.' must follow immediately, with no whitespace between.
	for (int i = partitions.length -1; i >= 0; --i){    
	    if (partitions[i].getType().equals("__ard_default_prediacte") 
		    || partitions[i].getType().
		    equals("__ard_split_predicate")){
		try{
		    // At the end of the document nothing follows, which counts as a missing '.'.
		    int end = partitions[i].getOffset() +partitions[i].getLength();
		    String s = end < document.getLength() ? document.get(end,1) : "";
		    if (!s.equals(".")){
			// The error marks the single character just after the predicate.
			handleError(new TypedRegion(partitions[i].getOffset()+partitions[i].getLength(),1,""),"Last predicate must be ended by '.'");
		    } 
		}catch(BadLocationException e){
		    e.printStackTrace();
		}
		break;
	    }

	}


    }
}
