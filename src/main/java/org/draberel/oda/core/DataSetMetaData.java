package org.draberel.oda.core;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Describes the data source behind a Connection: the driver's name and product version from
 * IODAConstants, and no support for parameters, multiple result sets or sorting.
 */
class DataSetMetaData implements IDataSetMetaData {
	private IConnection conn;

	DataSetMetaData(IConnection conn) {
		this.conn = conn;
	}

	public IConnection getConnection() throws OdaException {
		return conn;
	}

	/**
	 * The model is not browsed as catalog objects.
	 */
	public IResultSet getDataSourceObjects(String catalog, String schema,
			String object, String version) throws OdaException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The part of PRODUCT_VERSION before the dot.
	 */
	public int getDataSourceMajorVersion() throws OdaException {
		return Integer.parseInt(IODAConstants.PRODUCT_VERSION.split("\\.")[0]);
	}

	/**
	 * The part of PRODUCT_VERSION after the dot.
	 */
	public int getDataSourceMinorVersion() throws OdaException {
		return Integer.parseInt(IODAConstants.PRODUCT_VERSION.split("\\.")[1]);
	}

	public String getDataSourceProductName() throws OdaException {
		return IODAConstants.DRIVER_NAME;
	}

	public String getDataSourceProductVersion() throws OdaException {
		return IODAConstants.PRODUCT_VERSION;
	}

	public int getSQLStateType() throws OdaException {
		return IDataSetMetaData.sqlStateSQL99;
	}

	public boolean supportsMultipleResultSets() throws OdaException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws OdaException {
		return false;
	}

	public boolean supportsNamedResultSets() throws OdaException {
		return false;
	}

	public boolean supportsNamedParameters() throws OdaException {
		return false;
	}

	public boolean supportsInParameters() throws OdaException {
		return false;
	}

	public boolean supportsOutParameters() throws OdaException {
		return false;
	}

	public int getSortMode() {
		return IDataSetMetaData.sortModeNone;
	}
}
