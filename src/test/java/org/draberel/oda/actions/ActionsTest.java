/*
 * Drives the three report-design actions the way a user would and checks the query each one writes
 * into the design. Before each test, a fresh copy of the example model is opened in a temporary
 * folder and a throwaway shell is created to parent the views. UserRobot is armed to answer the
 * naming dialog, the action runs, and the event loop is settled. The design's query is then read
 * back and, for generated queries, run through the driver so the rows can be compared. The
 * indirect-instances preference is global state, so teardown resets it.
 */
package org.draberel.oda.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.draberel.navigation.instances.InstancesView;
import org.draberel.navigation.instances.preferences.PreferenceConstants;
import org.draberel.oda.TestModel;
import org.draberel.oda.UserRobot;
import org.draberel.oda.util.SPARQLBIRTEngineTest;
import org.draberel.sparql.view.SPARQLView;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.topbraid.core.TB;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Resource;

public class ActionsTest {
	/**
	 * The example model's namespace; Person, Organization, name, email and acme are looked up by
	 * appending their local names.
	 */
	private static final String NS = "http://example.org/people#";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private OntModel model;
	private Shell shell;

	@Before
	public void openModel() throws Exception {
		// The copy must be opened first, because getModel returns the session's model, which is
		// the one just opened.
		TestModel.open(folder);
		model = TB.getSession().getModel();
		shell = new Shell();
	}

	@After
	public void closeView() {
		shell.dispose();
		// Resetting the global preference keeps the instances test's setting from leaking into
		// later tests.
		PreferenceConstants.setShowIndirectInstances(false);
	}

	/**
	 * Names the design in the dialog with the given title and returns the query it was written with.
	 */
	private String designQuery(String title, Runnable action) throws Exception {
		// The responder is armed before the action runs, so that its polling timer is already
		// pending while the naming dialog is up.
		UserRobot.when(title, dialog -> {
			UserRobot.type(dialog, "report");
			UserRobot.press(dialog, "OK");
		});
		action.run();
		UserRobot.settle();
		// Typing "report" above makes the file report.rptdesign beside the model copy; element 1
		// of readDesign's pair is the data set's query.
		return SPARQLBIRTEngineTest.readDesign(new File(folder.getRoot(), "report.rptdesign"))[1];
	}

	/**
	 * Runs the query through the driver, as BIRT does, and gives its rows as text.
	 */
	private static List<String> rows(String query) throws Exception {
		IResultSet result = TestModel.execute(query);
		int columns = result.getMetaData().getColumnCount();
		List<String> rows = new ArrayList<String>();
		while (result.next()) {
			List<String> row = new ArrayList<String>();
			for (int i = 1; i <= columns; i++) {
				// Each cell is written as column=value; getString gives null for an unbound cell,
				// which prints as "null".
				row.add(result.getMetaData().getColumnName(i) + "=" + result.getString(i));
			}
			rows.add(String.join(" ", row));
		}
		// Sorting in natural string order makes the comparison independent of the order of
		// solutions.
		rows.sort(null);
		return rows;
	}

	@Test
	public void theSPARQLViewsQueryBecomesTheDesignsQuery() throws Exception {
		String query = "SELECT ?p WHERE { ?p :age ?age }";
		CreateBIRTReportDesign action = new CreateBIRTReportDesign();
		action.init(new SPARQLView(shell, query));
		// The anonymous Action only supplies a text; the robot waits for a dialog with that same
		// title.
		assertEquals(query, designQuery("Report from the query", () -> action.run(new Action("Report from the query") {
		})));
	}

	@Test
	public void theInstancesTableGivesAQueryOverTheTypeAndItsPropertyColumns() throws Exception {
		// With indirect instances shown, a message box is expected; whenMessageBox dismisses it
		// with Enter and sets warned.
		PreferenceConstants.setShowIndirectInstances(true);
		boolean[] warned = { false };
		UserRobot.whenMessageBox(warned);
		ExportInstancesBIRT action = new ExportInstancesBIRT();
		action.init(new InstancesView(shell, model.getResource(NS + "Person"), model.getProperty(NS + "name"),
				model.getProperty(NS + "email")));
		String query = designQuery("Instances report", () -> action.run(new Action("Instances report") {
		}));
		assertTrue(warned[0]);
		// The second person has no email, yet still yields a row with that cell null rather than
		// being dropped.
		assertEquals("[person=:alice name=Alice email=alice@example.org, person=:bob name=Bob email=null]",
				rows(query).toString());
	}

	@Test
	public void aClassMenuGivesAQueryOverItsInstancesAndUnionDomainProperties() throws Exception {
		ExportResourceBIRT action = new ExportResourceBIRT();
		Resource organization = model.getResource(NS + "Organization");
		assertTrue(action.isVisibleFor(organization));
		// The menu action is offered for a class but not for an individual such as acme.
		assertFalse(action.isVisibleFor(model.getResource(NS + "acme")));
		String query = designQuery("Create BIRT report from resource", () -> action.run(organization));
		// One row per instance of the class, here a single organization with its email column.
		assertEquals("[organization=:acme email=info@acme.example]", rows(query).toString());
	}
}
