/*
 * Serves a query result, held as a two-dimensional array of RDF nodes (rows by columns), through
 * the ODA result-set interface. next moves a zero-based row cursor, capped by maxRows when it is
 * positive, and the string, numeric, date and time getters first check that the cursor is on a
 * row. The typed getters accept a cell only when it is a literal whose XSD datatype maps, through
 * DataTypes, to the requested SQL type; they then convert its display label or its calendar value.
 * The shared wasNull flag records whether the last getter produced no value, and column names
 * resolve to 1-based indices through the metadata.
 */
package org.draberel.oda.core;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.topbraid.calendar.model.CalendarUtil;
import org.topbraid.core.labels.DisplayLabels;

/**
 * This class implements org.eclipse.datatools.connectivity.oda.IResultSet interface.
 * 
 *
 */
class ResultSet extends AbstractResultSet {
    
    public static final int DEFAULT_MAX_ROWS = 1000;
	/**
	 * A cursor of -1 means there is no current row, and validateCursorState rejects any row access
	 * while the cursor is negative.
	 */
	private static final int CURSOR_INITIAL_VALUE = -1;
	
	//the underlying source data for the result set
	private RDFNode[][] sourceData = null;
    
    //the resultSet metadata
    private IResultSetMetaData resultSetMetaData = null;
    
    //max rows
    private int maxRows = 0;
    
    //holds the cursor point
    private int cursor = CURSOR_INITIAL_VALUE;
    
    //holds the status of whether or not the result set is 'null' or not
    private boolean wasNull = false;
    
    /**
     * Rows are indexed by cursor position and columns by the 1-based ODA index minus one; the
     * metadata supplies the names that findColumn matches against.
     */
    public ResultSet(RDFNode[][] sData, IResultSetMetaData rsmd) {
    	this.sourceData = sData;
    	this.resultSetMetaData = rsmd;
    }

    public IResultSetMetaData getMetaData() throws OdaException {
        return resultSetMetaData;
    }

    public void close() throws OdaException {
    	this.cursor = 0;
    	this.sourceData = null;
    	this.resultSetMetaData = null;
    }
    
    /*
     * @see org.eclipse.datatools.connectivity.oda.IResultSet#setMaxRows(int)
     */
    public void setMaxRows(int max) throws OdaException {
    	// A value of zero or less bounds the rows only by the source data, because next checks
    	// maxRows only when it is positive.
    	maxRows = max;
    }

    /**
     * Example with maxRows 2 over five rows: -1 becomes 0 (true), 0 becomes 1 (true), then cursor
     * 1 reaches maxRows-1, so it is reset to -1 and false is returned. After that reset the
     * getters throw, and a later call starts again from the first row.
     */
    public boolean next() throws OdaException {
    	if (maxRows > 0) {
    		if (cursor >= maxRows-1) {
    			cursor = CURSOR_INITIAL_VALUE;
    			return false;
    		} else if (cursor >= sourceData.length - 1) {
    			cursor = CURSOR_INITIAL_VALUE;
    			return false;
    		}
    	} else if (cursor >= sourceData.length - 1) {
			cursor = CURSOR_INITIAL_VALUE;
			return false;
		}
    	
    	cursor++;
        return true;
    }

    /**
     * The row number is the zero-based array index, so the first row reports 0.
     */
    public int getRow() throws OdaException {
    	validateCursorState();
        return cursor;
    }
    
    private RDFNode getNode(int index) {
        // ODA column indices start at 1, hence the minus one; an index outside the row raises
        // ArrayIndexOutOfBoundsException rather than OdaException.
        return sourceData[cursor][index - 1];
    }

    /**
     * Gets the SystemLabel
     */
    public String getString(int index) throws OdaException {
    	validateCursorState();
    	
    	RDFNode node = getNode(index);
    	String result = null;
    	if (node != null) {
    		// Any node, literal or resource, is rendered through its system label, so getString
    		// skips the datatype check that the other typed getters apply.
    		result = DisplayLabels.getSystemLabel(node);
    	}
        wasNull =  (result == null);
        return result;
    }

    /*
    * (non-Javadoc)
    */
    public String getString(String columnName) throws OdaException {
    	
    	return getString(getColumnIndexByName(columnName));
    }

    private int getColumnIndexByName(String name) throws OdaException {
    	validateCursorState();
        return findColumn(name);
    }

    /*
    * (non-Javadoc)
    */
    public int getInt(int index) throws OdaException {
    	int out = 0;
    	// Only literals whose datatype maps to INTEGER are parsed; any other cell returns 0, with
    	// wasNull set by isValid.
    	if (isValid(DataTypes.INT, index)) {
    		// The display label is parsed as a decimal integer, so a label such as 1.5 that
    		// Integer cannot parse yields 0 with wasNull true.
    		out = stringToInt(getLabel(index));

    	}
        return out;
    }
    
    private String getLabel(int index) {
    	String out = null;
    	RDFNode node = getNode(index);
    	if (node != null) {
    		out = DisplayLabels.getLabel(node);
    	}
    	
    	return out;
    }
    
    /**
     * Example: an xsd:decimal literal maps to DOUBLE, so isValid(DataTypes.INT, i) is false and
     * sets wasNull, while isValid(DataTypes.DOUBLE, i) succeeds. Null cells and resources always
     * fail.
     */
    private boolean isValid(int dataType, int index) throws OdaException {
    	validateCursorState();
    	
    	boolean isValid = false;
    	
    	RDFNode node = getNode(index);
    	if (node != null && node.isLiteral()) {

    		RDFDatatype dt = ((Literal) node).getDatatype();
    		if (dataType == DataTypes.getTypeCode(dt)) {
    			wasNull = false;
    			isValid = true;
    		}
    	}
    	
    	if (!isValid){
    		wasNull = true;
    	}
    	
    	return isValid;
    }

    /*
    * (non-Javadoc)
    */
    public int getInt(String columnName) throws OdaException {
    	return getInt(getColumnIndexByName(columnName));
    }

    /*
    * (non-Javadoc)
    */
    public double getDouble(int index) throws OdaException {
    	double out = 0.0;
    	if (isValid(DataTypes.DOUBLE, index)) {
    		out = stringToDouble(getLabel(index));
    	}
        return out;
    }

    /*
    * (non-Javadoc)
    */
    public double getDouble(String columnName) throws OdaException {
    	return getDouble(getColumnIndexByName(columnName));
    }

    /*
    * (non-Javadoc)
    */
    public boolean getBoolean(int index) throws OdaException {
        return false;
    }

    /*
    * (non-Javadoc)
    */
    public boolean getBoolean(String columnName) throws OdaException {
        return false;
    }

    /*
    * (non-Javadoc)
    */
    public Date getDate(int index) throws OdaException {
    	Date out = null;
    	if (isValid(DataTypes.DATE, index)) {
    		out = nodeToDate(getNode(index));
    	}
        return out;
    }

    /*
    * (non-Javadoc)
    */
    public Date getDate(String columnName) throws OdaException {
    	return getDate(getColumnIndexByName(columnName));
    }

    /*
    * (non-Javadoc)
    */
    public Time getTime(int index) throws OdaException {
    	Time out = null;
    	if (isValid(DataTypes.TIME, index)) {
    		out = nodeToTime(getNode(index));
    	}
        return out;
    	
    }

    /*
    * (non-Javadoc)
    */
    public Time getTime(String columnName) throws OdaException {
    	return getTime(getColumnIndexByName(columnName));
    }

    /*
    * (non-Javadoc)
    */
    public boolean wasNull() throws OdaException {
    	
        return wasNull;
    }

    /*
     * (non-Javadoc)
     */
    public int findColumn(String columnName) throws OdaException {
		   // The requested name is trimmed and compared ignoring case, and metadata names are
		   // trimmed as well, so " Name " matches a column called name.
		   String trimmedColumnName = columnName.trim();
		   int columnCount = this.getMetaData().getColumnCount();

		   for (int i = 1; i<=columnCount; i++){
			   if (trimmedColumnName.equalsIgnoreCase(this.getMetaData().getColumnName(i)))
				   return i;
		   }

		   throw new OdaException("Column is not found: " + columnName);
	}
    
    private void validateCursorState() throws OdaException {
    	if (cursor < 0)
    		throw new OdaException("The cursor is not initialized.");
    }
    
    /**
     * wasNull ends true, with a result of 0, when the label is null or cannot be parsed by
     * Integer.
     */
    private int stringToInt(String stringValue){    
        int out = 0;
    	if(stringValue != null) {
             try {
            	 out = (new Integer(stringValue)).intValue();
                 wasNull = false;
                 return out;
             } catch(NumberFormatException e) {
                 wasNull = true;

             }
        } 
    	
        wasNull = true;
        return out;
     }
    
    private double stringToDouble(String stringValue){    
        double out = 0.0;
     	if(stringValue != null) {
             try {
            	 out = (new Double(stringValue)).doubleValue();
            	 wasNull = false;
                 return out;
             } catch(NumberFormatException e) {
                  wasNull = true;
             }
        } 
     	
        wasNull = true;
        return out;
     }
    
    /**
     * wasNull is cleared before CalendarUtil runs, so a successful conversion reports non-null; an
     * IllegalArgumentException falls through, sets wasNull back to true and returns null.
     */
    private Date nodeToDate(RDFNode node) {
    	Date out = null;
    	if (node != null) {
    		try {
    			wasNull = false;
    			Calendar cal = CalendarUtil.getDate(node);
    			long milis = cal.getTimeInMillis();
    			out = new java.sql.Date(milis);
    			return out;
    		} catch (IllegalArgumentException e) {
    			wasNull = true;
    		}
    	}
    	
    	wasNull = true;
    	return out;
    }
    
    /**
     * Uses the same calendar conversion as nodeToDate but wraps the milliseconds in java.sql.Time.
     */
    private Time nodeToTime(RDFNode node) {
    	Time out = null;
    
    	if (node != null) {
    		try {
    			wasNull = false;
    			Calendar cal = CalendarUtil.getDate(node);
    			long milis = cal.getTimeInMillis();
    			out = new java.sql.Time(milis);
    			return out;
    		} catch (IllegalArgumentException e){
    			wasNull = true;
    		}
    	}
    	
    	wasNull = true;
    	return out;
    }

}
