/*
 * Stand-in for the RDF workbench's core plug-in: its status check. The workbench reports a
 * problem here (and informs the user) when it cannot serve requests; the stand-in has no such
 * problem to report.
 */
package org.topbraid.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

public class TBPlugin {

	/**
	 * Returns the problem that stops the workbench from working, or null when there is none.
	 */
	public static IStatus getDetailedStatusAndInform() {
		return null;
	}

	public static IStatus getDetailedStatusAndInform(Shell shell) {
		return getDetailedStatusAndInform();
	}
}
