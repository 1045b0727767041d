/*
 * Maps Jena XSD datatypes to java.sql.Types codes so the result-set getters can check whether a
 * literal fits the requested type. A static table, filled once when the class loads, groups the
 * integer XSD types under INTEGER, the decimal and floating types under DOUBLE, and dateTime, date
 * and time under DATE or TIME. getTypeCode looks a datatype up in that table and falls back to
 * VARCHAR.
 */
package org.draberel.oda.core;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;

import java.util.HashMap;

/**
 * This is a lookup tool for maping XSDDatatype into java.sql.Type codes.
 *
 */
class DataTypes {
    /**
     * Of these aliases, getTypeCode can only yield the INTEGER, DOUBLE, DATE, TIME and VARCHAR
     * codes.
     */
    public static final int INT =          java.sql.Types.INTEGER;
    public static final int DOUBLE =       java.sql.Types.DOUBLE;
    public static final int STRING =       java.sql.Types.VARCHAR;
    public static final int DATE =         java.sql.Types.DATE;
    public static final int TIME =         java.sql.Types.TIME;
    public static final int TIMESTAMP =    java.sql.Types.TIMESTAMP;
    public static final int BLOB =         java.sql.Types.BLOB;
    public static final int CLOB =         java.sql.Types.CLOB;
    public static final int BIGDECIMAL =   java.sql.Types.NUMERIC;
    public static final int NULL =         java.sql.Types.NULL;
    
	/**
	 * Keyed by XSDDatatype instances, so a lookup with a datatype not put here, or with null,
	 * finds no entry and yields VARCHAR.
	 */
	private static HashMap<XSDDatatype,Integer> typeStringIntPair = new HashMap<XSDDatatype,Integer>();

    static {
    	typeStringIntPair.put(XSDDatatype.XSDint, new Integer(INT));
    	typeStringIntPair.put(XSDDatatype.XSDinteger, new Integer(INT));
    	typeStringIntPair.put(XSDDatatype.XSDlong, new Integer(INT));
    	typeStringIntPair.put(XSDDatatype.XSDnegativeInteger, new Integer(INT));
    	typeStringIntPair.put(XSDDatatype.XSDnonNegativeInteger, new Integer(INT));
    	typeStringIntPair.put(XSDDatatype.XSDnonPositiveInteger, new Integer(INT));
    	typeStringIntPair.put(XSDDatatype.XSDpositiveInteger, new Integer(INT));
    	typeStringIntPair.put(XSDDatatype.XSDshort, new Integer(INT));
    	typeStringIntPair.put(XSDDatatype.XSDunsignedInt, new Integer(INT));
    	typeStringIntPair.put(XSDDatatype.XSDunsignedLong, new Integer(INT));
    	typeStringIntPair.put(XSDDatatype.XSDunsignedShort, new Integer(INT));
    	
    	typeStringIntPair.put(XSDDatatype.XSDdecimal, new Integer(DOUBLE));
    	typeStringIntPair.put(XSDDatatype.XSDdouble, new Integer(DOUBLE));
    	typeStringIntPair.put(XSDDatatype.XSDfloat, new Integer(DOUBLE));
    	
    	// xsd:dateTime is mapped to DATE rather than TIMESTAMP, so ResultSet.getDate accepts
    	// dateTime literals.
    	typeStringIntPair.put(XSDDatatype.XSDdateTime, new Integer(java.sql.Types.DATE));
    	typeStringIntPair.put(XSDDatatype.XSDdate, new Integer(java.sql.Types.DATE));
    	typeStringIntPair.put(XSDDatatype.XSDtime, new Integer(java.sql.Types.TIME));
    }

    /**
     * Returns the java.sql.Type code for the given data type
     */
    public static int getTypeCode(RDFDatatype xsdDataType) {
    	
		// Example: xsd:long gives INTEGER and xsd:decimal gives DOUBLE, while xsd:string or
		// xsd:boolean have no entry and take the VARCHAR branch below.
		Object value = typeStringIntPair.get(xsdDataType);
		
		if (value == null || !(value instanceof Integer)) {
			
			/* Can't find registered data types or string type registered; 
			 * otherwise this value is not Integer 
			 * Returns VARCHAR by default. 	
			 */
			return java.sql.Types.VARCHAR;
		}
		
		return ((Integer) value).intValue();
    }
}
