/*
 * Stand-in for the Eclipse workspace's files and folders (the workspace runs only inside a full
 * Eclipse): a file or folder of the plain file system, which needs no refresh.
 */
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class FileSystemResource implements IFile, IContainer {
	private final File file;

	public FileSystemResource(File file) {
		this.file = file;
	}

	public IPath getLocation() {
		return new Path(file.getPath());
	}

	public IContainer getParent() {
		return new FileSystemResource(file.getParentFile());
	}

	/**
	 * The plain file system is always in step with itself.
	 */
	public void refreshLocal(int depth, IProgressMonitor monitor) {
	}

	public boolean exists(IPath path) {
		return new File(file, path.toOSString()).exists();
	}

	public IFile getFile(IPath path) {
		return new FileSystemResource(new File(file, path.toOSString()));
	}

	public boolean equals(Object o) {
		return o instanceof FileSystemResource && ((FileSystemResource) o).file.equals(file);
	}

	public int hashCode() {
		return file.hashCode();
	}
}
