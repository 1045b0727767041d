package org.draberel.oda;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
}
