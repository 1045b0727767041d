/*
 * Runs SPARQLBIRTEngine.run as a user meets it: the naming dialog, its Automate and Cancel
 * buttons, the overwrite question and the error dialog. UserRobot answers each dialog, and settle
 * lets the queued events finish before the files and the workbench page are checked. readDesign is
 * public so that ActionsTest can read back a design's base URI and query the same way.
 */
package org.draberel.oda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.logging.Logger;

import org.draberel.oda.TestModel;
import org.draberel.oda.UserRobot;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.core.resources.FileSystemResource;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.icu.util.ULocale;

public class SPARQLBIRTEngineTest {
	/**
	 * A plain SELECT over names, used wherever the query's content does not matter.
	 */
	private static final String QUERY = "SELECT ?p ?name WHERE { ?p :name ?name }";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Evaluated when the test object is built, so a running workbench with an active window is
	 * required.
	 */
	private IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	@Before
	public void openModel() throws Exception {
		TestModel.open(folder);
	}

	private File design(String name) {
		return new File(folder.getRoot(), name + ".rptdesign");
	}

	private void name(String title, String name) {
		// The dialog is matched by its title; the name is typed into its first text field before
		// OK is pressed.
		UserRobot.when(title, shell -> {
			UserRobot.type(shell, name);
			UserRobot.press(shell, "OK");
		});
	}

	private void run(String query) {
		// Each call to name or when is made before run, so that its responder is already polling
		// when the dialog opens.
		SPARQLBIRTEngine.run(query, "Report");
		UserRobot.settle();
	}

	/**
	 * Reads a written design back: its data source's base URI and its data set's query.
	 */
	public static String[] readDesign(File file) throws Exception {
		ReportDesignHandle design = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.ENGLISH)
				.openDesign(file.getPath());
		// Looked up by the factory's fixed data source and data set names; BASE_URI is the
		// property the driver opens with.
		String[] read = { (String) design.findDataSource(ReportDesignFactory.DATASOURCENAME).getProperty("BASE_URI"),
				((OdaDataSetHandle) design.findDataSet(ReportDesignFactory.DATASETNAME)).getQueryText() };
		design.close();
		return read;
	}

	@Test
	public void theNamedDesignIsWrittenBesideTheModelAndOpenedInTheReportPerspective() throws Exception {
		// An editor is already open on sales.rptdesign; the test expects it to be replaced, not
		// reused, leaving exactly one editor.
		IEditorPart stale = page.openEditor(new FileEditorInput(new FileSystemResource(design("sales"))),
				Workbench.REPORT_EDITOR_ID);
		name("Report", "sales");
		run(QUERY);
		String[] written = readDesign(design("sales"));
		assertEquals("http://example.org/people", written[0]);
		assertEquals(QUERY, written[1]);
		IEditorPart editor = page.getActiveEditor();
		assertFalse(editor == stale);
		assertEquals(1, page.getEditorReferences().length);
		assertEquals(new FileSystemResource(design("sales")), ((FileEditorInput) editor.getEditorInput()).getFile());
		// Opening the design also switches to a perspective whose id contains birt and shows the
		// data view.
		assertTrue(page.getPerspective().getId().contains("birt"));
		assertNotNull(page.findView(Workbench.DATA_VIEW_ID));
	}

	@Test
	public void automateNumbersTheDesignsAndCancelWritesNothing() throws Exception {
		for (int i = 0; i < 2; i++) {
			// Automate skips the name, so each run takes the next free numbered design.
			UserRobot.when("Report", shell -> UserRobot.press(shell, "Automate"));
			run(QUERY);
		}
		assertTrue(design("birtDesign").exists());
		assertTrue(design("birtDesign1").exists());
		UserRobot.when("Report", shell -> UserRobot.press(shell, "Cancel"));
		run(QUERY);
		// Three files remain, the model copy and the two numbered designs, so Cancel wrote
		// nothing.
		assertEquals(3, folder.getRoot().list().length);
	}

	@Test
	public void decliningTheOverwriteAsksForTheNameAgain() throws Exception {
		name("Report", "sales");
		run("SELECT ?p WHERE { ?p :age ?age }");
		// Declining the overwrite reopens the naming dialog, so a responder for that dialog is
		// armed before Cancel is pressed.
		UserRobot.when("Overwrite sales?", shell -> {
			name("Report", "other");
			UserRobot.press(shell, "Cancel");
		});
		name("Report", "sales");
		run(QUERY);
		// sales keeps its first query, and the second run's query went to other.
		assertEquals("SELECT ?p WHERE { ?p :age ?age }", readDesign(design("sales"))[1]);
		assertEquals(QUERY, readDesign(design("other"))[1]);
	}

	@Test
	public void aConstructQueryEndsInAUserErrorAndNoFile() throws Exception {
		String[] error = new String[1];
		// Comparing the root logger's handler count before and after checks that the failed run
		// adds no handler.
		int handlers = Logger.getLogger("").getHandlers().length;
		name("Report", "graph");
		UserRobot.when("Error", shell -> {
			error[0] = UserRobot.labels(shell);
			UserRobot.press(shell, "OK");
		});
		// A CONSTRUCT query is expected to end in an error dialog whose labels contain the
		// message, with no graph design written.
		run("CONSTRUCT { ?p :name ?name } WHERE { ?p :name ?name }");
		assertTrue(error[0], error[0].contains("Cannot build a report design"));
		assertFalse(design("graph").exists());
		assertEquals(handlers, Logger.getLogger("").getHandlers().length);
	}
}
