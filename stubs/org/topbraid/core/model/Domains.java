/*
 * Stand-in for the RDF workbench's domain queries: the properties whose rdfs:domain is the class,
 * or an owl:unionOf list that holds it.
 */
package org.topbraid.core.model;

import java.util.LinkedHashSet;
import java.util.Set;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDFS;

public class Domains {

	public static Set<Property> getUnionDomainProperties(Resource cls) {
		Set<Property> properties = new LinkedHashSet<Property>();
		StmtIterator it = cls.getModel().listStatements(null, RDFS.domain, (RDFNode) null);
		while (it.hasNext()) {
			Statement s = it.nextStatement();
			RDFNode domain = s.getObject();
			if (domain.equals(cls) || domain.isResource() && holds(domain.asResource(), cls)) {
				properties.add(s.getSubject().as(Property.class));
			}
		}
		return properties;
	}

	private static boolean holds(Resource union, Resource cls) {
		Statement members = union.getProperty(OWL.unionOf);
		return members != null && members.getObject().as(RDFList.class).contains(cls);
	}
}
