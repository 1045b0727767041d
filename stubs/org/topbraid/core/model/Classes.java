/*
 * Stand-in for the RDF workbench's class queries: a class is a resource typed owl:Class or
 * rdfs:Class.
 */
package org.topbraid.core.model;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

public class Classes {

	public static boolean isClass(Resource resource) {
		return resource != null
				&& (resource.hasProperty(RDF.type, OWL.Class) || resource.hasProperty(RDF.type, RDFS.Class));
	}
}
