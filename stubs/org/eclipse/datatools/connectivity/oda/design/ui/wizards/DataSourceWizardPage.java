/*
 * Stand-in for the ODA designer's data source wizard page (the ODA design UI runs only inside a
 * full Eclipse): a JFace wizard page whose control the driver's page builds, and whose custom
 * properties the designer collects on finish.
 */
package org.eclipse.datatools.connectivity.oda.design.ui.wizards;

import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public abstract class DataSourceWizardPage extends WizardPage {

	public DataSourceWizardPage(String pageName) {
		super(pageName);
	}

	public DataSourceWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		createPageCustomControl(parent);
	}

	public abstract void createPageCustomControl(Composite parent);

	public abstract Properties collectCustomProperties();
}
