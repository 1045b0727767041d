/*
 * Stand-in for the RDF workbench's core plug-in: a user error is shown in an error dialog on the
 * active shell, with the cause's message.
 */
package org.draberel.core;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class CorePlugin {

	public static void showUserError(String message, Throwable e) {
		Throwable cause = e;
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", message + "\n\n" + cause);
	}
}
