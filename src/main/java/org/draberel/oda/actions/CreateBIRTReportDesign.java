package org.draberel.oda.actions;

import org.eclipse.ui.IViewPart;
import org.draberel.oda.util.SPARQLBIRTEngine;
import org.draberel.sparql.view.SPARQLView;

/**
 * Action that creates a BIRT report design from the current SPARQLView query.
 */
public class CreateBIRTReportDesign extends AbstractBIRTAction {

	/**
	 * Does nothing unless the active view is a SPARQLView with a non-empty query, which is passed
	 * unchanged to the report engine.
	 */
	protected void run() {
		IViewPart viewPart = getViewPart();
		if(viewPart != null && viewPart instanceof SPARQLView) {
			String query = ((SPARQLView)viewPart).getQueryString();
			if(query != null && query.length() > 0) {
				SPARQLBIRTEngine.run(query, getDialogTitle("Create a BIRT Report Design"));
			}
		}
	}
}
