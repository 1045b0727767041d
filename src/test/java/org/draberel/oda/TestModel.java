package org.draberel.oda;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.draberel.oda.core.BaseURIDriver;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;

import org.junit.rules.TemporaryFolder;
import org.topbraid.core.TB;

/**
 * Opens a copy of the example model in the session, as the user opens a file in the workbench, so
 * that report designs are written beside the copy.
 */
public class TestModel {
	public static File open(TemporaryFolder folder) throws IOException {
		File model = new File(folder.getRoot(), "people.ttl");
		Files.copy(new File("example/people.ttl").toPath(), model.toPath());
		TB.getSession().open(model);
		return model;
	}

	/**
	 * Opens a connection to the example model's base URI through the driver, as BIRT does.
	 */
	public static IConnection connect() throws OdaException {
		Properties properties = new Properties();
		properties.put("BASE_URI", "http://example.org/people");
		IConnection connection = new BaseURIDriver().getConnection(null);
		connection.open(properties);
		return connection;
	}

	public static IResultSet execute(String query) throws OdaException {
		IQuery prepared = connect().newQuery(null);
		prepared.prepare(query);
		return prepared.executeQuery();
	}
}
