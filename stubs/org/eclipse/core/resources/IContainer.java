/*
 * Stand-in for the Eclipse workspace interface of the same name (the workspace runs only inside a
 * full Eclipse): the members this plug-in calls, on files of the plain file system.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IContainer {
	IPath getLocation();

	boolean exists(IPath path);

	IFile getFile(IPath path);
}
