/*
 * Stand-in for the RDF workbench's SPARQL view: it holds the query that the user typed.
 */
package org.draberel.sparql.view;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;

public class SPARQLView implements IViewPart {
	private final Shell shell;
	private final String queryString;

	public SPARQLView(Shell shell, String queryString) {
		this.shell = shell;
		this.queryString = queryString;
	}

	public String getQueryString() {
		return queryString;
	}

	public IViewSite getViewSite() {
		return () -> shell;
	}
}
