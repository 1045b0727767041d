/*
 * Drives the ODA data source and data set wizard pages inside a real JFace wizard dialog and
 * checks what they collect. Before each test, TestModel opens a model in the temporary folder.
 * show puts the page in a non-blocking dialog and keeps that dialog in the dialog field, which
 * closeDialog closes after the test, so each test must call show. Widgets are found by type and
 * position among the page control's direct children, so the tests depend on the order in which the
 * pages create them.
 */
package org.draberel.oda.wizards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Types;

import org.draberel.oda.TestModel;
import org.draberel.oda.UserRobot;
import org.eclipse.datatools.connectivity.oda.design.ColumnDefinition;
import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.datatools.connectivity.oda.design.DataSourceDesign;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.datatools.connectivity.oda.design.Properties;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.topbraid.core.TB;

public class WizardPagesTest {
	private static final String PEOPLE = "http://example.org/people";
	/**
	 * The data set test expects person as a VARCHAR column and the count variable n as an INTEGER
	 * column.
	 */
	private static final String COUNT = "PREFIX tops: <http://www.topbraid.org/tops#> "
			+ "SELECT ?person ?n WHERE { ?person :name ?name . ?n tops:count ?person }";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WizardDialog dialog;

	@Before
	public void openModel() throws Exception {
		TestModel.open(folder);
		// Creating the default display here makes the test thread the UI thread before any widget
		// or dialog is built.
		Display.getDefault();
	}

	@After
	public void closeDialog() {
		dialog.close();
	}

	/**
	 * Shows the page in a wizard dialog, as the designer does.
	 */
	private Composite show(IWizardPage page) {
		Wizard wizard = new Wizard() {
			public boolean performFinish() {
				return true;
			}
		};
		wizard.addPage(page);
		dialog = new WizardDialog(null, wizard);
		// Without blocking, open returns at once instead of running the dialog's event loop, so
		// the test can go on to work the widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		UserRobot.settle();
		return (Composite) page.getControl();
	}

	/**
	 * Returns the index-th child of the given type, counting only matching direct children. The
	 * post-decrement compares before lowering, so index 1 skips the first match and returns the
	 * second. Nested composites are not searched, and too few matches raise an AssertionError that
	 * fails the test.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Control> T find(Composite parent, Class<T> type, int index) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && index-- == 0) {
				return (T) child;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Builds a data set design whose data source carries BASE_URI in its public properties. A null
	 * base URI leaves the property out, as the last test needs.
	 */
	private static DataSetDesign design(String baseURI, String query) {
		Properties properties = DesignFactory.eINSTANCE.createProperties();
		if (baseURI != null) {
			properties.setProperty("BASE_URI", baseURI);
		}
		DataSourceDesign source = DesignFactory.eINSTANCE.createDataSourceDesign();
		source.setPublicProperties(properties);
		DataSetDesign design = DesignFactory.eINSTANCE.createDataSetDesign();
		design.setDataSourceDesign(source);
		design.setQueryText(query);
		return design;
	}

	@Test
	public void theDataSourcePageOffersTheRegisteredGraphsOrTheTypedText() throws Exception {
		File other = folder.newFile("other.ttl");
		Files.write(other.toPath(), "<http://example.org/other> a <http://www.w3.org/2002/07/owl#Ontology> .".getBytes());
		// A second graph is opened in the session so that the combo offers more than the test
		// model's graph.
		TB.getSession().open(other);
		TBDataSourceWizardPage page = new TBDataSourceWizardPage("Data source");
		Combo combo = find(show(page), Combo.class, 0);
		assertEquals(PEOPLE, combo.getItem(0));
		assertTrue(combo.indexOf("http://example.org/other") > 0);
		assertEquals(PEOPLE, combo.getText());
		assertEquals(PEOPLE, page.collectCustomProperties().get("BASE_URI"));
		combo.select(combo.indexOf("http://example.org/other"));
		assertEquals("http://example.org/other", page.collectCustomProperties().get("BASE_URI"));
		// Typed text clears the combo's selection, and the collected BASE_URI follows the text
		// rather than the last selected item.
		combo.setText("http://example.org/typed");
		assertEquals(-1, combo.getSelectionIndex());
		assertEquals("http://example.org/typed", page.collectCustomProperties().get("BASE_URI"));
		// Empty text is expected to give no properties at all, not an empty BASE_URI.
		combo.setText("");
		assertTrue(page.collectCustomProperties().isEmpty());
	}

	@Test
	public void theDataSetPageStoresTheColumnsOfThePreparedQuery() throws Exception {
		DataSetSPARQLWizardPage page = new DataSetSPARQLWizardPage("Data set");
		DataSetDesign design = design(PEOPLE, COUNT);
		page.setInitializationDesign(design);
		Composite control = show(page);
		assertEquals(PEOPLE, find(control, Label.class, 1).getText());
		assertEquals(COUNT, find(control, StyledText.class, 0).getText());
		assertTrue(page.isPageComplete());
		page.collectDataSetDesign(design);
		String[] names = new String[2];
		int[] types = new int[2];
		// The arrays hold exactly two entries, so a third column would throw
		// ArrayIndexOutOfBoundsException before the assertions run.
		int i = 0;
		for (ColumnDefinition column : design.getPrimaryResultSet().getResultSetColumns().getResultColumnDefinitions()) {
			names[i] = column.getAttributes().getName();
			types[i++] = column.getAttributes().getNativeDataTypeCode();
		}
		assertArrayEquals(new String[] { "person", "n" }, names);
		assertArrayEquals(new int[] { Types.VARCHAR, Types.INTEGER }, types);
	}

	@Test
	public void aFailingQueryLeavesNoResultSetsAndTellsTheUser() throws Exception {
		DataSetSPARQLWizardPage page = new DataSetSPARQLWizardPage("Data set");
		DataSetDesign design = design(PEOPLE, COUNT);
		page.setInitializationDesign(design);
		find(show(page), StyledText.class, 0).setText("SELECT ?person WHERE { ?person :name }");
		String[] error = new String[1];
		// The handler is set before collectDataSetDesign because the error dialog opens inside
		// that call. The one-element array lets the lambda hand the dialog's labels back.
		UserRobot.when("Error", shell -> {
			error[0] = UserRobot.labels(shell);
			UserRobot.press(shell, "OK");
		});
		page.collectDataSetDesign(design);
		assertTrue(error[0], error[0].contains("The dataset is incomplete."));
		assertNull(design.getResultSets());
		// The typed query text is still stored even though the result sets are left null.
		assertEquals("SELECT ?person WHERE { ?person :name }", design.getQueryText());
	}

	@Test
	public void withoutABaseURIThePageCannotBeLeft() throws Exception {
		DataSetSPARQLWizardPage page = new DataSetSPARQLWizardPage("Data set");
		page.setInitializationDesign(design(null, COUNT));
		show(page);
		assertFalse(page.isPageComplete());
		assertFalse(page.canLeave());
		assertEquals("The following columns will be used", page.getMessage());
	}
}
