/*
 * Describes result columns from two parallel arrays, names and java.sql.Types codes, addressed by
 * 1-based ODA index. The column count comes from the name array. getColumnName and getColumnType
 * validate the index first, while display length, precision and scale report -1 and nullability
 * reports unknown.
 */
package org.draberel.oda.core;

import java.sql.DatabaseMetaData;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * This class implements org.eclipse.datatools.connectivity.oda.IResultSetMetaData interface.
 *
 */
class ResultSetMetaData implements IResultSetMetaData {
    private String [] colNames;
    private int [] colTypes;
    
    /**
     * Creates the metadata for the given column names and types
     */
    public ResultSetMetaData(String[] colNames, int[] colTypes) throws OdaException {
    	// Both arguments cannot be null
    	if(colNames == null || colTypes == null) {
    		// Rejecting null here lets the getters use both arrays without further null checks.
    		throw new OdaException("Argument cannot be null");
    	}
    	
    	this.colNames = colNames;
    	this.colTypes = colTypes;
    }

    public int getColumnCount() throws OdaException {
        return colNames.length;
    }

    public int getColumnDisplayLength(int index) throws OdaException {
    	return -1;
    }

    public String getColumnLabel(int index) throws OdaException {
        return getColumnName(index);
    }

    public String getColumnName(int index) throws OdaException {
    	validateColumnIndex(index);
        // Names are trimmed on the way out, which ResultSet.findColumn relies on when it matches a
        // trimmed requested name.
        return colNames[index-1].trim();
    }

    public int getColumnType(int index) throws OdaException {
    	validateColumnIndex(index);
        return colTypes[index-1];
    }

    public String getColumnTypeName(int index) throws OdaException {
        // The type name is the constant NULL whatever the column's type code is.
        return "NULL";
    }

    public int getPrecision(int index) throws OdaException {
    	return -1;
    }

    public int getScale(int index) throws OdaException {
        return -1;
    }

    public int isNullable(int index) throws OdaException {
        return DatabaseMetaData.columnNullableUnknown;
    }

    private void validateColumnIndex(int index) throws OdaException {
        // Valid indices run from 1 to the number of names; 0, a negative index or a value past the
        // end throws.
        if(index > getColumnCount() || index < 1) {
            throw new OdaException("Invalid column index: " + index);
        }
    }
}
