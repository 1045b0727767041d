package org.draberel.oda.core;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.IClob;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Base for ODA result sets without decimal, timestamp, large object or object values. Those
 * methods throw UnsupportedOperationException, not OdaException, so callers that catch only
 * OdaException see it propagate. Subclasses override what they support.
 */
abstract class AbstractResultSet implements IResultSet {

	public BigDecimal getBigDecimal(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public BigDecimal getBigDecimal(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public Timestamp getTimestamp(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public Timestamp getTimestamp(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public IBlob getBlob(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public IBlob getBlob(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public IClob getClob(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public IClob getClob(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public Object getObject(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public Object getObject(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}
}
