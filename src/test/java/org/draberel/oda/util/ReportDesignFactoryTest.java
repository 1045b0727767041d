/*
 * Checks how ReportDesignFactory chooses design files beside the opened model and when it refuses
 * to create one.
 */
package org.draberel.oda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.draberel.oda.TestModel;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.topbraid.core.TB;

public class ReportDesignFactoryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void openModel() throws Exception {
		TestModel.open(folder);
	}

	private String fileOf(String name) {
		File file = ReportDesignFactory.getReportFile(name).getLocation().toFile();
		// Also asserts that each chosen file lies in the model copy's folder.
		assertEquals(folder.getRoot(), file.getParentFile());
		return file.getName();
	}

	@Test
	public void withoutANameTheFirstFreeNumberedDesignIsTaken() throws Exception {
		// Both an empty and a null name use numbered names: first birtDesign with no number, then
		// 1, then 2, as each earlier file comes to exist.
		assertEquals("birtDesign.rptdesign", fileOf(""));
		assertTrue(new File(folder.getRoot(), "birtDesign.rptdesign").createNewFile());
		assertEquals("birtDesign1.rptdesign", fileOf(null));
		assertTrue(new File(folder.getRoot(), "birtDesign1.rptdesign").createNewFile());
		assertEquals("birtDesign2.rptdesign", fileOf(""));
		// An empty name is reported as not existing, even though numbered designs now exist.
		assertFalse(ReportDesignFactory.exists(""));
		// Creating numbers 2 through MAX_FILES leaves no free numbered name, so getReportFile
		// returns null.
		for (int i = 2; i <= ReportDesignFactory.MAX_FILES; i++) {
			assertTrue(new File(folder.getRoot(), "birtDesign" + i + ".rptdesign").createNewFile());
		}
		assertNull(ReportDesignFactory.getReportFile(""));
	}

	@Test
	public void aGivenNameIsKeptWhetherOrNotItExists() throws Exception {
		// A given name maps to name.rptdesign and is returned unchanged before and after that file
		// exists.
		assertEquals("sales.rptdesign", fileOf("sales"));
		assertFalse(ReportDesignFactory.exists("sales"));
		assertTrue(new File(folder.getRoot(), "sales.rptdesign").createNewFile());
		assertTrue(ReportDesignFactory.exists("sales"));
		assertEquals("sales.rptdesign", fileOf("sales"));
	}

	@Test
	public void anEmptyQueryOrNoSelectedBaseURIMakesNoDesign() throws Exception {
		for (int i = 0; i < 2; i++) {
			try {
				// The first pass uses an empty query. After the session is closed, the second pass
				// uses a valid query with no model open; both fail with the same message.
				ReportDesignFactory.createReportDesign(i == 0 ? "" : "SELECT ?p WHERE { ?p :age ?age }", "sales");
				fail();
			} catch (OdaException e) {
				assertEquals("Cannot create a report design", e.getMessage());
			}
			TB.getSession().close();
		}
		// Neither failure leaves a design file behind.
		assertFalse(new File(folder.getRoot(), "sales.rptdesign").exists());
	}
}
