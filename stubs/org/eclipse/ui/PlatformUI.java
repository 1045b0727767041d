/*
 * Stand-in for the Eclipse workbench's entry point (the workbench runs only inside a full
 * Eclipse): the one workbench of this process.
 */
package org.eclipse.ui;

import org.eclipse.ui.internal.Workbench;

public class PlatformUI {
	private static final IWorkbench workbench = new Workbench();

	public static IWorkbench getWorkbench() {
		return workbench;
	}
}
