/*
 * Stand-in for the RDF workbench's element visitor base: visits every kind of query element and
 * does nothing, as Jena's ElementVisitorBase does.
 */
package org.topbraid.spin.arq;

import com.hp.hpl.jena.sparql.syntax.ElementVisitorBase;

public abstract class AbstractElementVisitor extends ElementVisitorBase {
}
