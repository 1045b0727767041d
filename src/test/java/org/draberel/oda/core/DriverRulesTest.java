/*
 * Pins the driver's contract through the ODA interfaces alone. It covers what opening a connection
 * requires and what a closed connection refuses. It also covers how prepared queries type their
 * columns, and how a result set reads cells, nulls, row limits and empty answers. Each test starts
 * from a fresh copy of the example model in the session, because opening a connection needs an
 * open model.
 */
package org.draberel.oda.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.Properties;

import org.draberel.oda.TestModel;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.topbraid.core.TB;

public class DriverRulesTest {
	/**
	 * Prefix for the tops: count and cast properties, prepended only to the queries that use them.
	 */
	private static final String TOPS = "PREFIX tops: <http://www.topbraid.org/tops#> ";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void openModel() throws Exception {
		TestModel.open(folder);
	}

	/**
	 * A null uri leaves the key out entirely, so a missing base URI can be told apart from an
	 * empty one.
	 */
	private static Properties baseURI(String uri) {
		Properties properties = new Properties();
		if (uri != null) {
			properties.put("BASE_URI", uri);
		}
		return properties;
	}

	/**
	 * Only the message prefix is checked, so text the driver appends after the fixed part does not
	 * break the test.
	 */
	private static void assertOpenFails(Properties properties, String message) {
		try {
			new BaseURIDriver().getConnection(null).open(properties);
			fail("opened with " + properties);
		} catch (OdaException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void openingNeedsPropertiesAWellFormedBaseURIAndAnOpenModel() throws Exception {
		// Null properties, an absent key, an empty value and a URI containing a space each fail
		// with their own message.
		assertOpenFails(null, "No connection properties");
		assertOpenFails(baseURI(null), "No base URI");
		assertOpenFails(baseURI(""), "No base URI");
		assertOpenFails(baseURI("http://example.org/a b"), "Malformed base URI");
		// Once the session is closed, even a well-formed base URI fails, because no model is open.
		TB.getSession().close();
		assertOpenFails(baseURI("http://example.org/people"), "The model must have already been opened");
	}

	@Test
	public void aClosedConnectionMakesNoQueryAndTheMetaDataNamesTheDriver() throws Exception {
		IConnection connection = TestModel.connect();
		IDataSetMetaData metaData = connection.getMetaData(null);
		assertEquals(IODAConstants.DRIVER_NAME, metaData.getDataSourceProductName());
		// The expected 3 and 0 are the parts of PRODUCT_VERSION before and after the dot, as
		// DataSetMetaData splits it.
		assertEquals(3, metaData.getDataSourceMajorVersion());
		assertEquals(0, metaData.getDataSourceMinorVersion());
		connection.close();
		assertFalse(connection.isOpen());
		// On a closed connection, newQuery must throw OdaException instead of returning a query.
		try {
			connection.newQuery(null);
			fail();
		} catch (OdaException e) {
			assertEquals("The connection is not open", e.getMessage());
		}
	}

	private static int[] columnTypes(String query) throws OdaException {
		IQuery prepared = TestModel.connect().newQuery(null);
		prepared.prepare(query);
		IResultSetMetaData metaData = prepared.getMetaData();
		int[] types = new int[metaData.getColumnCount()];
		for (int i = 0; i < types.length; i++) {
			// ODA column indexes are 1-based, hence i + 1 while filling the 0-based array.
			types[i] = metaData.getColumnType(i + 1);
		}
		return types;
	}

	@Test
	public void columnsAreTypedFromCountCastAndStoredLiterals() throws Exception {
		// Variables matched against arbitrary triples default to VARCHAR.
		assertArrayEquals(new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR },
				columnTypes("SELECT ?s ?p ?o WHERE { ?s ?p ?o }"));
		// A variable bound by tops:count is typed INTEGER, while ?s stays VARCHAR.
		assertArrayEquals(new int[] { Types.VARCHAR, Types.INTEGER },
				columnTypes(TOPS + "SELECT ?s ?n WHERE { ?s :name ?x . ?n tops:count ?x }"));
		// The cast to xsd:integer types ?y, and the array follows the SELECT order, not the order
		// of the patterns.
		assertArrayEquals(new int[] { Types.INTEGER, Types.VARCHAR },
				columnTypes(TOPS + "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "
						+ "SELECT ?y ?x WHERE { ?p :name ?x . ?y tops:cast (xsd:integer ?x) }"));
		// Stored literals give the types: age INTEGER, height DOUBLE, born DATE and wakesAt TIME.
		assertArrayEquals(new int[] { Types.VARCHAR, Types.INTEGER, Types.DOUBLE, Types.DATE, Types.TIME },
				columnTypes("SELECT ?name ?age ?height ?born ?wakesAt WHERE { ?p :name ?name ; :age ?age ;"
						+ " :height ?height ; :born ?born ; :wakesAt ?wakesAt }"));
		// ?age is matched but not selected, so only the VARCHAR ?p column appears.
		assertArrayEquals(new int[] { Types.VARCHAR }, columnTypes("SELECT ?p WHERE { ?p :age ?age }"));
	}

	@Test
	public void aQueryThatDoesNotParseFailsToPrepare() throws Exception {
		try {
			// The triple pattern has no object, so parsing fails; the test only requires the
			// OdaException to carry a cause.
			TestModel.connect().newQuery(null).prepare("SELECT ?p WHERE { ?p :age }");
			fail();
		} catch (OdaException e) {
			assertTrue(e.getCause() != null);
		}
	}

	@Test
	public void rowsAreReadByTypeAndUnboundOrMistypedCellsAreNull() throws Exception {
		IResultSet rows = TestModel.execute("SELECT ?name ?age ?height ?born ?wakesAt ?email WHERE { ?p :name ?name ; :age ?age ;"
				+ " :height ?height ; :born ?born ; :wakesAt ?wakesAt OPTIONAL { ?p :email ?email } } ORDER BY ?name");
		// Reading before the first next is an error, not a null.
		try {
			rows.getString(1);
			fail("read before next");
		} catch (OdaException e) {
			assertEquals("The cursor is not initialized.", e.getMessage());
		}
		assertTrue(rows.next());
		// Column names match regardless of case and surrounding spaces.
		assertEquals("Alice", rows.getString(" NAME "));
		assertEquals(34, rows.getInt("age"));
		assertEquals(1.68, rows.getDouble(3), 0);
		assertEquals("1990-05-17", rows.getDate(4).toString());
		assertEquals("07:30:00", rows.getTime(5).toString());
		assertFalse(rows.wasNull());
		// Mistyped reads give a null-like value and set wasNull instead of throwing: the name read
		// as an int gives 0, and the age read as a date gives null.
		assertEquals(0, rows.getInt(1));
		assertTrue(rows.wasNull());
		assertNull(rows.getDate(2));
		assertTrue(rows.wasNull());
		assertTrue(rows.next());
		assertEquals("Bob", rows.getString(1));
		// The OPTIONAL email is unbound for the second person and reads as null.
		assertNull(rows.getString("email"));
		assertTrue(rows.wasNull());
		assertFalse(rows.next());
		try {
			rows.findColumn("nickname");
			fail();
		} catch (OdaException e) {
			assertEquals("Column is not found: nickname", e.getMessage());
		}
	}

	@Test
	public void maxRowsStopsTheRowsAndNoSolutionIsAnError() throws Exception {
		IResultSet rows = TestModel.execute("SELECT ?p WHERE { ?p :name ?name }");
		// setMaxRows applies even after execution: one row, then next returns false.
		rows.setMaxRows(1);
		assertTrue(rows.next());
		assertFalse(rows.next());
		try {
			// A query with no solutions fails at execute instead of yielding an empty result set.
			TestModel.execute("SELECT ?p WHERE { ?p :name \"Carol\" }");
			fail();
		} catch (OdaException e) {
			assertEquals("The query returns no results", e.getMessage());
		}
	}
}
