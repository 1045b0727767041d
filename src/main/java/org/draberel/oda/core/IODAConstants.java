/*
 * Shared constants for the ODA driver: query keywords and delimiters, the driver name and
 * connection and statement limits, and connection settings.
 */
package org.draberel.oda.core;

/**
 * ODA runtime constants.
 *
 */
public interface IODAConstants {
	
	//common constants
	public static final String DELIMITER_COMMA = ",";
	public static final String DELIMITER_SPACE = " ";
	public static final String DELIMITER_DOUBLEQUOTE = "\"";
	
	public static final String KEYWORD_SELECT = "SELECT";
	public static final String KEYWORD_FROM = "FROM";
	public static final String KEYWORD_AS = "AS";
	public static final String KEYWORD_ASTERISK = "*";
	
	
	public static final String DRIVER_NAME = "ODA TOPBRAID FILE DRIVER";
	public static final int MaxConnections = 0;
	public static final int MaxStatements = 0;

	//resource identifiers - connection properties
	public static final String CONN_BASE_URI = "BASE_URI";
    /**
     * Unlike CONN_BASE_URI, which ReportDesignFactory uses as a data source property key, this
     * holds a charset name value rather than a key.
     */
    public static final String CONN_DEFAULT_CHARSET = "UTF-8";

    
    //DTP Constants
    public static final String PRODUCT_VERSION = "3.0";
}
