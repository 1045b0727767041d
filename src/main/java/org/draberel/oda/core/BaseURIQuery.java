/*
 * Runs a SPARQL SELECT against the ontology model held by an open Connection and exposes the rows
 * through ODA. prepare parses the text with ARQFactory against the model, takes the result
 * variables as column names, and infers a JDBC type for each column by walking every triple
 * pattern in the query. tops:count gives an integer, a tops:cast whose argument list starts with a
 * datatype gives that datatype, and otherwise the first literal found in the model for the
 * predicate decides. executeQuery then runs the parsed query and copies each solution into an
 * RDFNode row in column order. prepare must come first: execution needs both the query and the
 * metadata that prepare leaves behind.
 */
package org.draberel.oda.core;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.core.TriplePath;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.syntax.Element;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementNamedGraph;
import com.hp.hpl.jena.sparql.syntax.ElementOptional;
import com.hp.hpl.jena.sparql.syntax.ElementPathBlock;
import com.hp.hpl.jena.sparql.syntax.ElementService;
import com.hp.hpl.jena.sparql.syntax.ElementSubQuery;
import com.hp.hpl.jena.sparql.syntax.ElementTriplesBlock;
import com.hp.hpl.jena.sparql.syntax.ElementUnion;
import com.hp.hpl.jena.vocabulary.RDF;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.topbraid.core.TBPlugin;
import org.topbraid.spin.arq.AbstractElementVisitor;
import org.topbraid.spin.system.ARQFactory;

class BaseURIQuery extends AbstractQuery {

	/**
	 * Collects all triple patterns of a query pattern, including nested elements.
	 */
	private final class ElementVisitor extends AbstractElementVisitor {
		/**
		 * Every nested visitor receives this same set, so triples at all depths land in one
		 * collection and identical triples are stored once.
		 */
		private final Set<Triple> triples;

		private ElementVisitor(Set<Triple> triples)
		{
		   this.triples = triples;
		}

		public void visit(ElementGroup group)
		{
		   visitElementList(group.getElements().iterator());
		}

		public void visit(ElementNamedGraph ng)
		{
		   visitElement(ng.getElement());
		}

		/**
		 * Patterns inside OPTIONAL blocks are collected too, so an optional variable can still
		 * receive a column type.
		 */
		public void visit(ElementOptional optional)
		{
		    visitElement(optional.getOptionalElement());
		}

		public void visit(ElementPathBlock block)
		{
		    visitElements(block.patternElts());
		}

		public void visit(ElementService service)
		{
		    visitElement(service.getElement());
		}

		public void visit(ElementSubQuery subquery)
		{
		    // A subquery's own pattern is walked as well, so its triples can type outer columns
		    // whose variable names match.
		    visitElement(subquery.getQuery().getQueryPattern());
		}

		public void visit(ElementTriplesBlock el)
		{
		    visitElements(el.patternElts());
		}

		public void visit(ElementUnion union)
		{
		    visitElementList(union.getElements().iterator());
		}

		private void visitElement(Element element)
		{
		    // A new visitor per child shares the same set, so the recursion depth follows the
		    // nesting depth of the pattern.
		    element.visit(new ElementVisitor(triples));
		}

		private void visitElementList(Iterator<Element> elementsIt)
		{
		    while(elementsIt.hasNext()) {
		        elementsIt.next().visit(new ElementVisitor(triples));
		    }
		}

		/**
		 * Path blocks yield TriplePath objects and triple blocks yield Triple objects, and both
		 * are reduced to a Triple. A null from asTriple, or any other kind of object, is skipped.
		 */
		private void visitElements(Iterator it)
		{
		    while(it.hasNext()) {
		        Object next = it.next();
		        Triple triple = null;
		        if(next instanceof TriplePath) {
		            triple = ((TriplePath)next).asTriple();
		        }
		        else if(next instanceof Triple) {
		            triple = (Triple)next;
		        }
		        if(triple != null) {
		            triples.add(triple);
		        }
		    }
		}
	}

	private IConnection conn;
	private int maxRows;

	/**
	 * Set by prepare; convertResults uses its column names to pick the bindings out of each
	 * solution.
	 */
	private IResultSetMetaData resultSetMetaData;
	private Query query = null;

	private OntModel ontModel;
	
	/**
	 * The connection is kept only so that prepare can check it is still open.
	 */
	public BaseURIQuery(OntModel ontModel, IConnection conn) throws OdaException {
		if(ontModel == null || conn == null) {
			throw new OdaException("Arguments cannot be null");
		}
		this.ontModel = ontModel;
		this.conn = conn;
	}

	private void checkConnectionOpen() throws OdaException
	{
		if( !conn.isOpen() )
		{
			throw new OdaException("Connection is not opened.");
		}
	}

	/**
	 * After close, prepare cannot succeed: checkConnectionOpen has no connection left, and the
	 * failure comes out as an OdaException through prepare's catch.
	 */
	public void close()	throws OdaException {
		ontModel = null;
		conn = null;
		maxRows = 0;
		resultSetMetaData = null;
	}

	/**
	 * Returns null for an empty result or missing metadata, and doExecuteQuery turns that null
	 * into an exception. Cell i of each row holds the binding for the column name at 1-based index
	 * i+1; an unbound variable or a blank name leaves null. For example, columns [s, label] with a
	 * solution that binds only s give the row [s-node, null].
	 */
	private RDFNode[][] convertResults(com.hp.hpl.jena.query.ResultSet rs) throws OdaException {
		if(rs == null || rs.hasNext() == false) {
			return null;
		}
		if(resultSetMetaData == null || resultSetMetaData.getColumnCount() <= 0) {
			return null;
		}
		int countCols = resultSetMetaData.getColumnCount();
		List<RDFNode[]> rdfNodeList = new ArrayList<RDFNode[]>();
		while(rs.hasNext()) {
		    QuerySolution qs = rs.nextSolution();
		    if(qs != null) {
    			RDFNode colNodes[] = new RDFNode[countCols];
    			for (int i = 0; i < countCols; i++) {
    				String currentVar = resultSetMetaData.getColumnName(i + 1);
    				if(currentVar != null && currentVar.length() > 0) {
    					colNodes[i] = qs.get(currentVar);
    				}
    			}
    			rdfNodeList.add(colNodes);
		    }
		}
		return rdfNodeList.toArray(new RDFNode[0][0]);
	}

	private RDFNode[][] doExecuteQuery()
			throws OdaException {
		if(query == null) {
 			throw new OdaException("The query returns no results");
		}
		QueryExecution qexec = QueryExecutionFactory.create(query, ontModel);
		if(qexec == null) {
			throw new OdaException("The query returns no results");
		}
		com.hp.hpl.jena.query.ResultSet rs = qexec.execSelect();
		if(rs == null) {
			throw new OdaException("The query returns no results");
		}
		// The rows are copied out before qexec.close, because the result set is read from the open
		// execution.
		RDFNode[][] result = convertResults(rs);
		qexec.close();
		// An empty result is reported as an error, not as a result set with zero rows.
		if(result == null) {
			throw new OdaException("The query returns no results");
		}
		return result;
	}

	public IResultSet executeQuery() throws OdaException {
		// When TBPlugin.getDetailedStatusAndInform() returns anything other than null, the query
		// is not run and an empty row set carrying the prepared metadata is returned.
		if(TBPlugin.getDetailedStatusAndInform() != null) {
			return new ResultSet(new RDFNode[0][], resultSetMetaData);
		}
		return new ResultSet(doExecuteQuery(), resultSetMetaData);
	}

	/**
	 * Returns -1 when the variable is not a projected result column, for example a helper variable
	 * used only inside the pattern.
	 */
	private int getColNameIndexOfVar(List<String> colNames, Var var)
	{
	    return colNames.indexOf(var.getName());
	}

	/**
	 * Every column starts as VARCHAR and changes only when a datatype is found for it; the method
	 * returns null when there are no result variables. Because the set has no order, when several
	 * triples type the same column, whichever is handled last wins. Example: for ?v tops:cast
	 * ?args . ?args rdf:first xsd:date, the first pass maps ?args to ?v, and the second pass reads
	 * xsd:date through the rdf:first triple on ?args and types column v.
	 */
	private int[] getColTypes(List<String> colNames, OntModel ontModel)
	{
	    int[] colTypes = null;
	    if (colNames == null || colNames.isEmpty())
	        return colTypes;
	    colTypes = new int[colNames.size()];
	    for(int i = 0; i < colTypes.length; i++) {
	        colTypes[i] = Types.VARCHAR;
	    }
        // maps the target of a tops:cast to the variable that receives the cast value
        Map<Node, Node> castsMap = new HashMap<Node, Node>();
        Set<Triple> triples = new HashSet<Triple>();
        query.getQueryPattern().visit(new ElementVisitor(triples));
        // The casts are collected first: the set has no order, so a cast's rdf:first triple may
        // come before the cast itself.
        for(Triple triple : triples) {
            Node subject = triple.getSubject();
            Node targetVar = triple.getObject();
            Node predicate = triple.getPredicate();
            if(predicate != null && predicate.isURI() && "http://www.topbraid.org/tops#cast".equals(predicate.getURI())) {
                if(subject != null && targetVar != null) {
                    castsMap.put(targetVar, subject);
                }
            }
        }
        Iterator<Triple> triplesIt = triples.iterator();
        while(triplesIt.hasNext()) {
            Triple triple = triplesIt.next();
            Node subject = triple.getSubject();
            Node targetVar = triple.getObject();
            // Node.getURI throws on a variable predicate, which is read as no predicate here.
            Node predicate = triple.getPredicate().isURI() ? triple.getPredicate() : null;
            RDFDatatype datatype = null;
            // The count's subject is the typed variable, so ?n tops:count ?x makes column n an
            // integer.
            if(subject != null && predicate != null && "http://www.topbraid.org/tops#count".equals(predicate.getURI())) {
                datatype = XSDDatatype.XSDinteger;
                targetVar = subject;
            }
            if(subject != null && predicate != null && RDF.first.getURI().equals(predicate.getURI())) {
                Node castVar = castsMap.get(subject);
                // A datatype found here moves the target to the cast's subject. If TypeMapper does
                // not know the URI, the rdf:first object keeps its place as the target.
                if(castVar != null && castVar instanceof Var && targetVar != null) {
                    String typeURI = targetVar.isURI() ? targetVar.getURI() : null;
                    if(typeURI != null) {
                        datatype = TypeMapper.getInstance().getTypeByName(typeURI);
                        if(datatype != null) {
                            targetVar = castVar;
                        }
                    }
                }
            }
            // When neither special predicate applies, the type is taken from literal values stored
            // in the model for this predicate.
            if(datatype == null) {
                datatype = getRangeDataType(ontModel, triple);
            }
            if(datatype != null) {
                // Only variables can name columns, so a constant object, or a variable that is not
                // projected, gets no type.
                if(targetVar != null && targetVar instanceof Var) {
                    int colIndex = getColNameIndexOfVar(colNames, (Var)targetVar);
                    if(colIndex != -1) {
                        colTypes[colIndex] = DataTypes.getTypeCode(datatype);
                    }
                }
            }
        }
		return colTypes;
	}

	public int getMaxRows()	throws OdaException {
		return maxRows;
	}

	public IResultSetMetaData getMetaData()	throws OdaException {
		return resultSetMetaData;
	}

    /**
     * The datatype is not read from a declared range. It comes from the first statement in the
     * model that has this predicate and a literal object, so a predicate used only with resources,
     * or not used at all, gives null.
     */
    private RDFDatatype getRangeDataType(OntModel ontModel, Triple triple)
    {
        Node predicate = triple.getPredicate();
        if (predicate == null)
            return null;
        // Node.getURI throws on a variable, which has no URI.
        String uri = predicate.isURI() ? predicate.getURI() : null;
        if (uri == null)
            return null;
        Property property = ontModel.getProperty(uri);
		if (property == null)
		    return null;
        StmtIterator stmtIt = ontModel.listStatements((Resource)null, property, (Resource) null);
        while(stmtIt.hasNext()) {
            Statement s = stmtIt.nextStatement();
            if(s != null && s.getObject() != null && s.getObject().isLiteral()) {
                // The iterator is closed here because this early return leaves it unfinished.
                stmtIt.close();
                return ((Literal)s.getObject()).getDatatype();
            }
        }
        return null;
    }
	/**
	 * query is reset first, so a failed prepare leaves no earlier query to execute. Any exception,
	 * including a SPARQL parse error, is rethrown wrapped in an OdaException.
	 */
	public void prepare(String queryText) throws OdaException {
	    try {
    		query = null;
    		checkConnectionOpen();
    		if(ontModel == null) {
                return;
            }
    		query = ARQFactory.get().createQuery(ontModel, queryText);
    		if(query == null) {
    		    return;
    		}
    		List<String> colNames = query.getResultVars();
    		int[] colTypes = getColTypes(colNames, ontModel);
    		if(colNames == null) {
    		    return;
    		}
    		resultSetMetaData = new ResultSetMetaData(colNames.toArray(new String[0]), colTypes);
		} catch(Exception ex) {
            throw new OdaException(ex);
        }
	}

	/**
	 * Boolean and null parameters are accepted and ignored, unlike the setters inherited from
	 * AbstractQuery, which throw.
	 */
	public void setBoolean(int parameterId, boolean value) throws OdaException {
	}

	public void setBoolean(String parameterName, boolean value)	throws OdaException {
	}

	/**
	 * Only stored; getMaxRows returns it.
	 */
	public void setMaxRows(int max)	throws OdaException {
		this.maxRows = max;
	}

	public void setNull(int parameterId) throws OdaException {
	}

	public void setNull(String parameterName) throws OdaException {
	}

}
