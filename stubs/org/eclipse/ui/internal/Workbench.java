/*
 * Stand-in for the Eclipse workbench (it runs only inside a full Eclipse): one window with one
 * page. The editor registry knows BIRT's report editor for *.rptdesign files, the perspective
 * registry the resource and report perspectives, the view registry BIRT's data view in BIRT's
 * view category; the progress service runs an operation in the given context.
 */
package org.eclipse.ui.internal;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.views.IViewCategory;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

public class Workbench implements IWorkbench, IWorkbenchWindow, IWorkbenchPage, IEditorRegistry,
		IPerspectiveRegistry, IViewRegistry, IProgressService {

	public static final String REPORT_EDITOR_ID = "org.eclipse.birt.report.designer.ui.editors.ReportEditor";
	public static final String DATA_VIEW_ID = "org.eclipse.birt.report.designer.ui.views.data.DataView";

	private static final Descriptor DATA_VIEW = new Descriptor(DATA_VIEW_ID);
	private static final Descriptor[] PERSPECTIVES = { new Descriptor("org.eclipse.ui.resourcePerspective"),
			new Descriptor("org.eclipse.birt.report.designer.ui.ReportPerspective") };
	private static final Descriptor[] CATEGORIES = {
			new Descriptor("org.eclipse.birt.report.designer.ui.views.category", DATA_VIEW) };

	private final List<ReportEditorProxy> editors = new ArrayList<ReportEditorProxy>();
	private final Map<String, IViewPart> views = new LinkedHashMap<String, IViewPart>();
	private IPerspectiveDescriptor perspective = PERSPECTIVES[0];

	public IWorkbenchWindow getActiveWorkbenchWindow() {
		return this;
	}

	public IEditorRegistry getEditorRegistry() {
		return this;
	}

	public IPerspectiveRegistry getPerspectiveRegistry() {
		return this;
	}

	public IViewRegistry getViewRegistry() {
		return this;
	}

	public IProgressService getProgressService() {
		return this;
	}

	public IWorkbenchPage getActivePage() {
		return this;
	}

	public IEditorReference[] getEditorReferences() {
		return editors.toArray(new IEditorReference[0]);
	}

	public IEditorPart getActiveEditor() {
		return editors.isEmpty() ? null : editors.get(editors.size() - 1);
	}

	public IEditorPart openEditor(IEditorInput input, String editorId) {
		// In this stub, an editor id other than the report editor's throws
		// IllegalArgumentException, whereas Eclipse's page throws PartInitException when an editor
		// cannot be opened.
		if (!REPORT_EDITOR_ID.equals(editorId)) {
			throw new IllegalArgumentException("No editor " + editorId);
		}
		ReportEditorProxy editor = new ReportEditorProxy(input);
		editors.add(editor);
		return editor;
	}

	public boolean closeEditor(IEditorPart editor, boolean save) {
		// The save flag is ignored in this stub. In Eclipse, true saves unsaved changes and false
		// discards them.
		return editors.remove(editor);
	}

	public void setPerspective(IPerspectiveDescriptor perspective) {
		this.perspective = perspective;
	}

	public IPerspectiveDescriptor getPerspective() {
		return perspective;
	}

	/**
	 * Shows the view, opening it first when it is not open yet.
	 */
	public IViewPart showView(String viewId) {
		// An unknown view id throws IllegalArgumentException here, whereas Eclipse's showView
		// throws PartInitException.
		if (find(viewId) == null) {
			throw new IllegalArgumentException("No view " + viewId);
		}
		return views.computeIfAbsent(viewId, id -> () -> () -> Display.getCurrent().getActiveShell());
	}

	public IViewPart findView(String viewId) {
		return views.get(viewId);
	}

	public IEditorDescriptor[] getEditors(String fileName) {
		return fileName.endsWith(".rptdesign") ? new IEditorDescriptor[] { new Descriptor(REPORT_EDITOR_ID) }
				: new IEditorDescriptor[0];
	}

	public IPerspectiveDescriptor[] getPerspectives() {
		return PERSPECTIVES.clone();
	}

	public IViewDescriptor find(String id) {
		return DATA_VIEW_ID.equals(id) ? DATA_VIEW : null;
	}

	public IViewCategory[] getCategories() {
		return CATEGORIES.clone();
	}

	public void runInUI(IRunnableContext context, IRunnableWithProgress runnable, ISchedulingRule rule)
			throws InvocationTargetException, InterruptedException {
		// The scheduling rule is ignored in this stub, whereas Eclipse holds a non-null rule for
		// the duration of the operation.
		context.run(false, false, runnable);
	}

	private static class Descriptor implements IEditorDescriptor, IPerspectiveDescriptor, IViewDescriptor,
			IViewCategory {
		private final String id;
		private final IViewDescriptor[] views;

		Descriptor(String id, IViewDescriptor... views) {
			this.id = id;
			this.views = views;
		}

		public String getId() {
			return id;
		}

		public IViewDescriptor[] getViews() {
			return views.clone();
		}
	}
}
