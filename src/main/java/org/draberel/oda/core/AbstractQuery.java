/*
 * Gives default behaviour for the ODA IQuery interface for a query that takes no input parameters,
 * no sort order and no query specification. Every method here except setAppContext throws
 * UnsupportedOperationException, so a caller that tries to bind a parameter or sort fails
 * immediately. setAppContext accepts its argument and discards it. The methods that are not
 * defined here, such as preparing, executing, reading metadata and the boolean and null setters,
 * have to come from a subclass.
 */
package org.draberel.oda.core;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.SortSpec;
import org.eclipse.datatools.connectivity.oda.spec.QuerySpecification;

abstract class AbstractQuery implements IQuery {

	/**
	 * UnsupportedOperationException is unchecked and is not an OdaException, so it passes through
	 * callers that catch only OdaException.
	 */
	public void clearInParameters() throws OdaException {
		throw new UnsupportedOperationException();
	}

	public int findInParameter(String parameterName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public IParameterMetaData getParameterMetaData() throws OdaException {
		throw new UnsupportedOperationException();
	}

	public SortSpec getSortSpec() throws OdaException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Left empty rather than throwing, so a caller that supplies an application context is not
	 * stopped. The context is not kept anywhere.
	 */
	public void setAppContext(Object context) throws OdaException {
	}

	/**
	 * The typed setters, by name and by 1-based id alike, all throw, because this query has no
	 * parameter markers to bind.
	 */
	public void setBigDecimal(String parameterName, BigDecimal value)
			throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setBigDecimal(int parameterId, BigDecimal value)
			throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setDate(String parameterName, Date value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setDate(int parameterId, Date value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setDouble(String parameterName, double value)
			throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setDouble(int parameterId, double value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setInt(String parameterName, int value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setInt(int parameterId, int value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setProperty(String name, String value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setSortSpec(SortSpec sortBy) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setString(String parameterName, String value)
			throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setString(int parameterId, String value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setTime(String parameterName, Time value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setTime(int parameterId, Time value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setTimestamp(String parameterName, Timestamp value)
			throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setTimestamp(int parameterId, Timestamp value)
			throws OdaException {
		throw new UnsupportedOperationException();
	}

    /**
     * cancel also lists UnsupportedOperationException in its throws clause, and it always throws
     * it, so a running query cannot be cancelled through this class.
     */
    public void cancel() throws OdaException, UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
    /**
     * No fallback to the prepared text is offered, so callers asking for the effective text get an
     * exception.
     */
    public String getEffectiveQueryText() {
        throw new UnsupportedOperationException();
    }
    public QuerySpecification getSpecification() {
        throw new UnsupportedOperationException();
    }
    public void setObject(String parameterName, Object value) throws OdaException {
        throw new UnsupportedOperationException();
    }
    public void setObject(int parameterId, Object value) throws OdaException {
        throw new UnsupportedOperationException();
    }

    public void setSpecification(QuerySpecification querySpec) throws OdaException, UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

}
