/*
 * Stand-in for the RDF workbench's view action base: the workbench hands in the view that the
 * action belongs to, then runs the action from the view's toolbar.
 */
package org.draberel.ui.views;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public abstract class AbstractViewAction {
	private IViewPart viewPart;
	private IAction action;

	public void init(IViewPart view) {
		viewPart = view;
	}

	public void run(IAction action) {
		this.action = action;
		run();
	}

	protected abstract void run();

	protected IAction getAction() {
		return action;
	}

	protected IViewPart getViewPart() {
		return viewPart;
	}
}
