/*
 * Stand-in for BIRT's data view page (the designer runs only inside a full Eclipse).
 */
package org.eclipse.birt.report.designer.internal.ui.views.data;

import org.eclipse.ui.part.IPageBookViewPage;

public abstract class DataViewPage implements IPageBookViewPage {
}
