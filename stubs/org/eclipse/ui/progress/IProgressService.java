/*
 * Stand-in for the Eclipse workbench interface of the same name (the workbench runs only inside a
 * full Eclipse): the members this plug-in calls.
 */
package org.eclipse.ui.progress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;

public interface IProgressService {
	void runInUI(IRunnableContext context, IRunnableWithProgress runnable, ISchedulingRule rule)
			throws InvocationTargetException, InterruptedException;
}
