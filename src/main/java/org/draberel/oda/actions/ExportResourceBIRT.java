/*
 * Provides a resource action that, for a class, builds a SPARQL SELECT over its instances and adds
 * a pattern for each property that Domains reports as having the class in its union domain, then
 * passes that text to SPARQLBIRTEngine. The action is listed in the BIRT group, visible only for
 * resources that Classes.isClass accepts, and always enabled once visible.
 */
package org.draberel.oda.actions;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.topbraid.actions.resource.AbstractResourceAction;
import org.topbraid.core.images.ImageMetadata;
import org.topbraid.core.model.Classes;
import org.topbraid.core.model.Domains;
import org.draberel.oda.util.SPARQLBIRTEngine;
import org.draberel.oda.util.SPARQLQueryUtil;

/**
 * An action that generates a SPARQL query for the instances of
 * the given class and the properties that have the class in their
 * union domain, and runs the SPARQLBIRTEngine with this query.
 */
public class ExportResourceBIRT extends AbstractResourceAction {

    public ExportResourceBIRT() {
        super("Create BIRT report design for instances...",
        		new ImageMetadata("org.draberel.oda", "new_report"));
    }

    @Override
    public String getGroupName() {
        return "BIRT";
    }

    @Override
    public boolean isEnabledFor(Resource resource) {
        return true;
    }

    @Override
    public boolean isVisibleFor(Resource resource) {
        return Classes.isClass(resource);
    }

    @Override
    public void run(Resource resource) {
        if(resource != null ) {
        	Query query = new Query();
        	query.setQuerySelectType();
    		List<String> vars = new ArrayList<String>();
        	// The node returned by setType is the subject of every property pattern added below.
        	Node typeQueryVar = SPARQLQueryUtil.setType(resource, query, vars, false);
        	Set<Property> properties = Domains.getUnionDomainProperties(resource);
    		// With no union-domain properties, or no node from setType, the query keeps only the
    		// type pattern and is still handed to the engine.
    		if (typeQueryVar != null && properties != null && !properties.isEmpty()) {
    			for (Iterator<Property> it = properties.iterator(); it.hasNext();) {
    				Property property = it.next();
    				if (property != null) {
    					SPARQLQueryUtil.setProperty(typeQueryVar, property, query, vars, true);
    				}
    			}
    		}

            // The dialog title is fixed here, unlike the view actions, which take it from their
            // action label.
            SPARQLBIRTEngine.run(query.toString(), "Create BIRT report from resource");
        }
    }
}
