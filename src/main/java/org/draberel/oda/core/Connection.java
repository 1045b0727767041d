/*
 * Implements an ODA connection that counts as open exactly while it holds the ontology model of
 * the current TB session. open requires a BASE_URI property that parses as a java.net.URI, only
 * checks it, and then takes the session model. newQuery passes that model to a new BaseURIQuery.
 * close drops the model, which makes isOpen false and refuses any further queries.
 */
package org.draberel.oda.core;

import com.hp.hpl.jena.ontology.OntModel;
import com.ibm.icu.util.ULocale;

import java.net.URI;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.topbraid.core.TB;

class Connection implements IConnection {
	private OntModel ontModel;

	public void close() throws OdaException {
		ontModel = null;
	}

	/**
	 * Transactions are not supported: commit and rollback throw the unchecked
	 * UnsupportedOperationException.
	 */
	public void commit() throws OdaException {
		throw new UnsupportedOperationException();
	}

	public int getMaxQueries() throws OdaException {
		return IODAConstants.MaxStatements;
	}

	public IDataSetMetaData getMetaData(String dataSetType)
			throws OdaException {
		// A new metadata object wrapping this connection is created on each call; dataSetType is
		// not consulted.
		return new DataSetMetaData(this);
	}

	public OntModel getOntModel() {
		return ontModel;
	}

	public boolean isOpen() throws OdaException {
		if(ontModel != null) {
			return true;
		}
		return false;
	}

	public IQuery newQuery(String dataSetType) throws OdaException {
		if( !isOpen() ) {
			throw new OdaException("The connection is not open");
		}
		return new BaseURIQuery(ontModel, this);
	}

	public void open(Properties connProperties) throws OdaException {
        if(connProperties == null) {
            throw new OdaException("No connection properties");
        }
        // A missing or empty value gives "No base URI", and a value that fails URI parsing, such
        // as "a b" with its space, gives "Malformed base URI".
        String bURI = connProperties.getProperty("BASE_URI");
        if(bURI != null && bURI.length() > 0) {
            try {
                new URI(bURI);
            } catch(Exception e) {
                throw new OdaException("Malformed base URI: " + bURI);
            }
        } else {
            throw new OdaException("No base URI");
        }
        // Throwable is caught so that any failure to reach a session, errors included, comes out
        // as the same OdaException message.
        try {
            ontModel = TB.getSession().getModel();
        } catch(Throwable e) {
             throw new OdaException("The model must have already been opened with TopBraid Composer.");
        }
        if(ontModel == null) {
            throw new OdaException("The model must have already been opened with TopBraid Composer.");
        }
	}

	public void rollback() throws OdaException {
		throw new UnsupportedOperationException();
	}

	public void setAppContext(Object context) throws OdaException {
	}

	public void setLocale(ULocale locale) throws OdaException {
		throw new UnsupportedOperationException();
	}
}
