package org.draberel.oda.util;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Node_Variable;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.syntax.Element;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementOptional;
import com.hp.hpl.jena.sparql.syntax.ElementTriplesBlock;

import java.util.Iterator;
import java.util.List;

import org.topbraid.core.labels.DisplayLabels;

/**
 * builds up a SPARQL query in the Jena object format.
 */

public class SPARQLQueryUtil {
    
    /**
     * This adds "?type property ?prop" and returns the new ?prop variable. It returns null when
     * nodeTypeQueryVar or property is null, or when the property has no label. vars holds the
     * names in use and receives the new name.
     */
    public static Node setProperty(Node nodeTypeQueryVar, Object property, Query query, List<String> vars, boolean optional) {
        
    	if (nodeTypeQueryVar != null && property != null) {
    
			String propertyLabel = getLabel(property);
			if (propertyLabel != null && propertyLabel.length() > 0) {
				String propertyQueryVar = createQueryVar(propertyLabel, vars);
				if (propertyQueryVar != null && propertyQueryVar.length() > 0) {
					
					// adds the propertyQueryVar to the list of result vars.
					Node nodePropertyQueryVar = new Node_Variable(propertyQueryVar);
					// The variable is added to the result variables as well as to the pattern, so
					// it shows up as a result column.
					query.addResultVar(nodePropertyQueryVar);

					// adds the relationship triple.
					Triple triple = Triple.create(nodeTypeQueryVar, new Node_NonVar(
							propertyLabel), nodePropertyQueryVar);
					addQueryTriple(query, triple, optional);

					return nodePropertyQueryVar;
				}
			}
		}

		return null;
	}

	/**
	 * This adds "?type a label", registers ?type as a result variable and returns it. It returns
	 * null on a null type or query or an empty label.
	 */
	public static Node setType(Object selectedType, Query query, List<String> vars, boolean optional) {
		
		// everything must be initialized.
		if (selectedType != null && query != null) {
		
			String selectedLabel = getLabel(selectedType);
			if (selectedLabel != null && selectedLabel.length() > 0) {
				
				// create the query variable from the current selected type.
				String typeQueryVar = createQueryVar(selectedLabel, vars);
				if (typeQueryVar != null && typeQueryVar.length() > 0) {
						
					// adds the typeQueryVar to the list of result vars.
					Node nodeTypeQueryVar = new Node_Variable(typeQueryVar);
					query.addResultVar(nodeTypeQueryVar);

					// adds the triple "?var a URI".
					Triple triple = Triple.create(nodeTypeQueryVar, new Node_NonVar(
							"a"), new Node_NonVar(selectedLabel));

					// adds the triple to the query pattern.
					addQueryTriple(query, triple, optional);

					return nodeTypeQueryVar;
				}
			}
		}

		return null;
	}

	/**
	 * A required triple is added to every ElementTriplesBlock at the top level of the group, or to
	 * a new block if there is none. Blocks nested inside OPTIONAL are not touched. Each optional
	 * triple gets its own OPTIONAL block appended to the group. For example, a required type, then
	 * an optional property, then a required property gives {block(type, property2),
	 * OPTIONAL(property1)}.
	 */
	public static void addQueryTriple(Query query, Triple triple, boolean optional)
    {
        Element queryPattern = query.getQueryPattern();
        // A null pattern becomes an empty group. A pattern that is not a group is wrapped as the
        // first element of a new group.
        ElementGroup  elementGroup = new ElementGroup();
        // queryPattern must be a group.
        if (queryPattern instanceof ElementGroup)
            elementGroup = (ElementGroup) queryPattern;
        else if (queryPattern != null)
            elementGroup.addElement(queryPattern);
        if (!optional) {
        	// find Elements.
        	List elements = elementGroup.getElements();
        	Iterator it = elements.iterator();
            boolean added = false;
            for (;it.hasNext(); ) {
                Object elementData = it.next();
                if ((elementData != null ) && (elementData instanceof ElementTriplesBlock))
                {
                    ((ElementTriplesBlock)elementData).addTriple(triple);
                    added = true;
                }
            }
            if (!added)
            {
                ElementTriplesBlock elementTriples = new ElementTriplesBlock();
                elementTriples.addTriple(triple);
                elementGroup.addElement(elementTriples);
            }
        }
        else {
            ElementTriplesBlock elementOptionalGraph = new ElementTriplesBlock();
            elementOptionalGraph.addTriple(triple);
            ElementOptional elementOptional = new ElementOptional(elementOptionalGraph);
            elementGroup.addElement(elementOptional);
        }
        // The pattern is set again because the group may be a new one that wraps the old pattern.
        query.setQueryPattern(elementGroup);
        
    }

    /**
     * Resources and Strings yield labels. Any other type, or null, yields null.
     */
    public static String getLabel(Object label) {
    	String labelToReturn = null;
    	
    	// if it is a Resource, call getResourceLabel.
    	if (label != null) {
	    	if (label instanceof Resource) {
	    		labelToReturn = getResourceLabel((Resource)label);
	    	}
	    	else if (label instanceof String) {
	    		labelToReturn = getStringLabel((String)label);
	    	}
    	}
    	return labelToReturn;
    	
    }
    
    public static String getResourceLabel(Resource type) {
    	
    	return getStringLabel(DisplayLabels.getLabel(type));
    	
    }
    
    /**
     * "Person" becomes ":Person", while "foaf:name" is kept as it is. A null or empty label yields
     * null.
     */
    public static String getStringLabel(String label) {
    	
    	// if it does not have the ":" char (which is used to distinguish between 
		// language, prefixed names or URIs) then it is returned a string modified
		// by prefixing ':'.
    	String labelToReturn = label;
		if (labelToReturn != null && labelToReturn.length() > 0) {
	    	if (!labelToReturn.contains(":"))
	    		labelToReturn = ":" + labelToReturn;
		
	    	return labelToReturn;
		}
		else
			return null;
    	
    }
    
    /**
     * creates a correct query variable name from the selected Type or Property in the input
     * list, describing every detail that is able to be put into a query (no spaces, etc.)
     * 
     * @param var -
     *            a String, containing the query variable to be created.
     * @return - a String, containing the generated var.
     */
    public static String createQueryVar(String var, List<String> vars) {
		
		// This keeps the segment after the last ':', lower-cases it and drops everything but
		// letters and digits. For example, "foaf:First Name" becomes "firstname" and ":Person"
		// becomes "person".
		if (var != null && var.length() > 0)
		{
			// gets the last item.
			String[] varArray = var.split(":");
			// split drops trailing empty strings, so ":" gives an empty array. The length check
			// keeps that case from indexing past the array.
			if (varArray.length > 0)
				var = varArray[varArray.length - 1];
		
			StringBuffer newVar = new StringBuffer();
	
			// eliminates invalid chars.
			for (int i = 0; i < var.length(); i++) {
			
				char varChar = var.charAt(i);
			
				// lower case check.
				varChar = Character.toLowerCase(varChar);
				
				// Character.isLetter also accepts non-ASCII letters, so these remain in the name.
				if (Character.isLetter(varChar) || Character.isDigit(varChar))
					newVar.append(varChar);
				
			}
			
			// A name that is already used, or empty, or a null vars list, falls through to
			// enumeration. That uses the cleaned name, so a second "Person" gives "person1".
			if (newVar.length() > 0 && vars != null && !vars.contains(newVar.toString()))
			{
				vars.add(newVar.toString());
				return newVar.toString();
			}
			var = newVar.toString();
		}
		
		// enumerates the query.
		return createEnumeratedQuery(var, vars);
	}

    /**
     * creates an enumerated query variable name from the selected Type or Property in the input
     * list, describing every detail that is able to be put into a query (no spaces, etc.).
     * 
     * @param enumCoreVar -
     *            a String, containing the root name of a query variable which is enumerated in the
     *            routine.
     * @return - a String, containing the generated var.
     */
    public static String createEnumeratedQuery(String enumCoreVar, List<String> vars) {
		
		// An empty base becomes "var". Numbering starts at 1 and counts up past names in vars, for
		// example "var1", then "var2" if "var1" is taken; the result is added to vars. With a null
		// vars list the result is always base + "1".
		if (enumCoreVar == null || enumCoreVar.length() == 0) {
			enumCoreVar = "var";
		}
		int enumVar = 1;

		// iterates while the enumerated name is already in use.
		String enumResultVar = enumCoreVar + enumVar;
		if (vars != null) {
			while (vars.contains(enumResultVar)) {

				enumVar++;
				enumResultVar = enumCoreVar + enumVar;
			}
			vars.add(enumResultVar);
		}

		return enumResultVar;
	}
}
