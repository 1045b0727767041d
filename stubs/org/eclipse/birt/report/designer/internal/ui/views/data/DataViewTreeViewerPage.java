/*
 * Stand-in for BIRT's data view tree page (the designer runs only inside a full Eclipse).
 */
package org.eclipse.birt.report.designer.internal.ui.views.data;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeViewer;

public abstract class DataViewTreeViewerPage implements ISelectionProvider {

	public abstract TreeViewer getTreeViewer();
}
