/*
 * Starts a real OSGi framework, taken from the first FrameworkFactory the ServiceLoader finds, and
 * calls the plugin's start with its bundle context. It checks that the plugin records the
 * framework's version in a static field.
 */
package org.draberel.oda.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class ODAPluginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startRecordsTheFrameworkVersion() throws Exception {
		// The version is static, so this check expects no earlier start of the plugin in the same
		// JVM.
		assertNull(ODAPlugin.getVersion());
		Map<String, String> configuration = new HashMap<String, String>();
		// The framework's storage goes into the temporary folder rather than a shared location.
		configuration.put(Constants.FRAMEWORK_STORAGE, folder.getRoot().getPath());
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
		framework.start();
		try {
			new ODAPlugin().start(framework.getBundleContext());
			assertNotNull(ODAPlugin.getVersion());
			assertEquals(framework.getBundleContext().getProperty(Constants.FRAMEWORK_VERSION), ODAPlugin.getVersion());
		} finally {
			framework.stop();
			// Waits up to 10000 ms for the framework to finish stopping.
			framework.waitForStop(10000);
		}
	}
}
