/*
 * Stand-in for the Eclipse workbench interface of the same name (the workbench runs only inside a
 * full Eclipse): the members this plug-in calls.
 */
package org.eclipse.ui;

public interface IEditorRegistry {
	IEditorDescriptor[] getEditors(String fileName);
}
