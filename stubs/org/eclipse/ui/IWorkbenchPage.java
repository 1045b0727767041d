/*
 * Stand-in for the Eclipse workbench interface of the same name (the workbench runs only inside a
 * full Eclipse): the members this plug-in calls.
 */
package org.eclipse.ui;

public interface IWorkbenchPage {
	IEditorReference[] getEditorReferences();

	IEditorPart getActiveEditor();

	IEditorPart openEditor(IEditorInput input, String editorId);

	boolean closeEditor(IEditorPart editor, boolean save);

	void setPerspective(IPerspectiveDescriptor perspective);

	IPerspectiveDescriptor getPerspective();

	IViewPart showView(String viewId);

	IViewPart findView(String viewId);
}
