/*
 * Stand-in for the RDF workbench's display labels: a resource shows as its qname under the
 * model's prefixes (its full URI when no prefix fits), a blank node as _:id, a literal as its
 * lexical form.
 */
package org.topbraid.core.labels;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

public class DisplayLabels {

	public static String getLabel(RDFNode node) {
		if (node.isLiteral()) {
			return ((Literal) node).getLexicalForm();
		}
		Resource resource = (Resource) node;
		if (resource.isAnon()) {
			return "_:" + resource.getId();
		}
		if (resource.getModel() == null) {
			return resource.getURI();
		}
		return resource.getModel().shortForm(resource.getURI());
	}

	/**
	 * The workbench's labels are the system labels here.
	 */
	public static String getSystemLabel(RDFNode node) {
		return getLabel(node);
	}
}
