/*
 * Runs end to end: creates a design for a query over people, adds a table with ReportExample,
 * renders it to HTML with BIRT's engine and checks the page text.
 */
package org.draberel.oda.core;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.draberel.oda.TestModel;
import org.draberel.oda.example.ReportExample;
import org.draberel.oda.util.ReportDesignFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportRunTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void birtRendersTheDataSetRowsThroughTheDriver() throws Exception {
		TestModel.open(folder);
		File design = ReportDesignFactory.createReportDesign(
				"SELECT ?person ?name ?age ?height ?born ?wakesAt WHERE { ?person a :Person ; :name ?name ; :age ?age ;"
						+ " :height ?height ; :born ?born ; :wakesAt ?wakesAt } ORDER BY ?name", "people")
				.getLocation().toFile();
		ReportExample.addTable(design);
		// Replacing tags with spaces and collapsing whitespace reduces the HTML to the header
		// names followed by the cells in row order.
		String text = new String(Files.readAllBytes(ReportExample.render(design).toPath()), "UTF-8")
				.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
		// Dates and times are in English formats because render sets ULocale.ENGLISH; ORDER BY
		// ?name fixes the order of the two rows.
		assertTrue(text, text.contains("person name age height born wakesAt "
				+ ":alice Alice 34 1.68 May 17, 1990 7:30:00 AM :bob Bob 41 1.82 Nov 2, 1983 6:15:00 AM"));
	}
}
