/*
 * Stand-in for the RDF workbench's SPARQL helpers: whether a query's text, after its PREFIX and
 * BASE declarations and comments, is a CONSTRUCT.
 */
package org.topbraid.sparql;

import java.util.regex.Pattern;

public class SPARQLFactory {

	private static final Pattern CONSTRUCT = Pattern.compile(
			"(\\s|#[^\\n]*|PREFIX\\s+[^:\\s]*:\\s*<[^>]*>|BASE\\s*<[^>]*>)*CONSTRUCT\\b.*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public static boolean isConstruct(String query) {
		return CONSTRUCT.matcher(query).matches();
	}
}
