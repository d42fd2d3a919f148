/*
 * Holds printable names for token kinds: end of input, whitespace and comment first, then quoted
 * keyword and operator spellings, then identifier, natural number and error.
 */
package unnamed;

public interface Tokens {
	String[] tokenNames = new String[] {
		"<EOF>", "<WS>", "<COMMENT>", "\"body\"", "\"process\"", "\"local\"", "\"external\"", 
		"\"int\"", "\"chan\"", "\"clock\"", "\"const\"", "\"winning\"", "\"losing\"", 
		"\"urgent\"", "\"init\"", "\"state\"", "\"trans\"", "\"commit\"", "\"select\"", 
		"\"guard\"", "\"sync\"", "\"assign\"", "\"system\"", "\"import\"", "\"from\"", 
		"\":=\"", "\"<\"", "\"<=\"", "\"(\"", "\")\"", "\"?\"", "\"!\"", "\",\"", 
		"\";\"", "\"{\"", "\"}\"", "\"/\"", "\".\"", "\"=\"", "\"[\"", "\"]\"", 
		"\"+\"", "\"*\"", "\"-\"", "\"->\"", "\"-u->\"", "\":\"", "\"!=\"", "\"==\"", 
		"\">=\"", "\">\"", "<ID>", "<NAT>", "<ERROR>"
	};
}
