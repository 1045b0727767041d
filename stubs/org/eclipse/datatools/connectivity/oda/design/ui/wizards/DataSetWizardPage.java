/*
 * Stand-in for the ODA designer's data set wizard page (the ODA design UI runs only inside a full
 * Eclipse): a JFace wizard page that the designer hands the data set design to edit, whose control
 * the driver's page builds, and that the designer asks whether it can be left and to collect the
 * design on finish.
 */
package org.eclipse.datatools.connectivity.oda.design.ui.wizards;

import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public abstract class DataSetWizardPage extends WizardPage {
	private DataSetDesign initializationDesign;

	public DataSetWizardPage(String pageName) {
		super(pageName);
	}

	public DataSetWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void setInitializationDesign(DataSetDesign design) {
		initializationDesign = design;
	}

	protected DataSetDesign getInitializationDesign() {
		return initializationDesign;
	}

	public void createControl(Composite parent) {
		createPageCustomControl(parent);
	}

	public abstract void createPageCustomControl(Composite parent);

	protected abstract DataSetDesign collectDataSetDesign(DataSetDesign design);

	protected boolean canLeave() {
		return true;
	}
}
