/*
 * Stand-in for the RDF workbench's query factory: parses a query with the model's prefixes
 * declared first, so that prefixed names such as :Person need no PREFIX lines.
 */
package org.topbraid.spin.system;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;

public class ARQFactory {

	private static final ARQFactory instance = new ARQFactory();

	public static ARQFactory get() {
		return instance;
	}

	public Query createQuery(Model model, String queryText) {
		Query query = new Query();
		query.getPrefixMapping().setNsPrefixes(model);
		return QueryFactory.parse(query, queryText, null, Syntax.syntaxARQ);
	}
}
