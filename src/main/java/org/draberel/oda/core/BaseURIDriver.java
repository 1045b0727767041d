/*
 * Acts as the ODA driver entry point and returns a new, not yet opened Connection for every
 * request, ignoring the data source id; the connection limit comes from IODAConstants. Setting a
 * log configuration throws UnsupportedOperationException, and an application context is ignored.
 */
package org.draberel.oda.core;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.LogConfiguration;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class BaseURIDriver implements IDriver {

    public IConnection getConnection(String dataSourceId) throws OdaException {
        //dataSourceId is ignored
        return new Connection();
    }

	public int getMaxConnections() throws OdaException {
		return IODAConstants.MaxConnections;
	}

	public void setAppContext(Object context) throws OdaException {
	}

	public void setLogConfiguration(LogConfiguration logConfig)
			throws OdaException {
		throw new UnsupportedOperationException();
	}
}
