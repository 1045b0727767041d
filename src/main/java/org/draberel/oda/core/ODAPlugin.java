package org.draberel.oda.core;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ODAPlugin implements BundleActivator {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.topbraid.oda"; //$NON-NLS-1$
	
	//The TopBraid Composer ODA ID
	public static final String TB_ODA_DATASOURCE_ID = "org.topbraid.oda";
	/**
	 * Extension ID passed to the BIRT element factory when building data sets. The data source
	 * uses the same string as the plug-in ID.
	 */
	public static final String TB_ODA_DATASET_ID = "org.topbraid.oda.dataSet";
	
	//The OSGi framework version
	private static String version;
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// Stays null until the framework has started this bundle.
		version = context.getProperty("org.osgi.framework.version");
	}

	/**
	 * Returns the framework version recorded at start, or null before then.
	 */
	public static String getVersion() {
		return version;
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
	}

}
