/*
 * Stand-in for the RDF workbench's instances view: a table for the instances of the selected type,
 * its first column for the instances themselves and one column per property, headed with the
 * property's label.
 */
package org.draberel.navigation.instances;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.topbraid.core.labels.DisplayLabels;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

public class InstancesView implements IViewPart {
	private final TableViewer viewer;
	private final Resource selectedType;

	public InstancesView(Composite parent, Resource selectedType, Property... columns) {
		this.selectedType = selectedType;
		// The table is not hooked for open and selection events: JFace 3.12.1's open strategy names
		// SWT's TableTree, which SWT 3.131 no longer has, and the view's columns need no events.
		viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION) {
			protected void hookControl(Control control) {
			}
		};
		viewer.getTable().setHeaderVisible(true);
		new TableColumn(viewer.getTable(), SWT.LEFT).setText(DisplayLabels.getLabel(selectedType));
		for (Property property : columns) {
			new TableColumn(viewer.getTable(), SWT.LEFT).setText(DisplayLabels.getLabel(property));
		}
	}

	public StructuredViewer getStructuredViewer() {
		return viewer;
	}

	public Resource getSelectedType() {
		return selectedType;
	}

	public IViewSite getViewSite() {
		return () -> viewer.getControl().getShell();
	}
}
