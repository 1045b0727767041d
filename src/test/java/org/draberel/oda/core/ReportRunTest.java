package org.draberel.oda.core;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.draberel.oda.example.ReportExample;
import org.draberel.oda.util.ReportDesignFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.topbraid.core.TB;

public class ReportRunTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rendersTheDataSetRowsThroughTheDriver() throws Exception {
		File model = folder.newFile("people.ttl");
		Files.copy(new File("example/people.ttl").toPath(), model.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		TB.getSession().open(model);
		File design = ReportDesignFactory.createReportDesign(
				"SELECT ?person ?name ?age ?height ?born ?wakesAt WHERE { ?person a :Person ; :name ?name ; :age ?age ;"
						+ " :height ?height ; :born ?born ; :wakesAt ?wakesAt } ORDER BY ?name", "people")
				.getLocation().toFile();
		ReportExample.addTable(design);
		String html = new String(Files.readAllBytes(ReportExample.render(design).toPath()), "UTF-8");
		System.out.println(html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " "));
		assertTrue(html.contains("Alice"));
	}
}
