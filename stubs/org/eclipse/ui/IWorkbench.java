/*
 * Stand-in for the Eclipse workbench interface of the same name (the workbench runs only inside a
 * full Eclipse): the members this plug-in calls.
 */
package org.eclipse.ui;

import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.views.IViewRegistry;

public interface IWorkbench {
	IWorkbenchWindow getActiveWorkbenchWindow();

	IEditorRegistry getEditorRegistry();

	IPerspectiveRegistry getPerspectiveRegistry();

	IViewRegistry getViewRegistry();

	IProgressService getProgressService();
}
