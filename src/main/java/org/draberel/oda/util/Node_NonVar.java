/*
 * A concrete Jena graph node that wraps an arbitrary object and takes its text from that object's
 * toString. Two such nodes are equal when their strings match, and visitors see it as a URI node
 * built from that string.
 */
package org.draberel.oda.util;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeVisitor;
import com.hp.hpl.jena.graph.Node_Concrete;
import com.hp.hpl.jena.graph.Node_URI;

// non-var extension of Node
public class Node_NonVar  
				extends Node_Concrete {
	
	Object uri;

	public Node_NonVar(Object anObject) {
		super(anObject);
		uri = anObject;
	}
	
	public String toString() { return uri.toString();	}
	
	public boolean equals(Object o) {
		if (o instanceof Node_NonVar) {
			return toString().equals(o.toString());
		}
		
		return false;
	}
	
	public Object visitWith(NodeVisitor v) {
			Node n =  Node.createURI(toString());
			if (n instanceof Node_URI) {
				return v.visitURI((Node_URI) n, toString());
			}
		
		return null;
	}
}
