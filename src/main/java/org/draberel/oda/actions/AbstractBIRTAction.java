package org.draberel.oda.actions;

import org.eclipse.jface.action.IAction;
import org.draberel.ui.views.AbstractViewAction;

/**
 * A base class for view actions that generate a report.
 */
public abstract class AbstractBIRTAction extends AbstractViewAction {
	
	/**
	 * Prefers the action's own label as the dialog title. Falls back to the alternative when there
	 * is no action or its text is null or empty.
	 */
	protected String getDialogTitle(String alternative) {
		IAction action = getAction();
		if(action != null) {
			String title = action.getText();
			if(title != null && title.length() > 0) {
				return title;
			}
		}
		return alternative;
	}
}
