/*
 * Stand-in for BIRT's report editor (the designer runs only inside a full Eclipse): an open editor
 * on a design's input, which is its own part and reference, and offers no adapters.
 */
package org.eclipse.birt.report.designer.ui.editors;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class ReportEditorProxy implements IEditorPart, IEditorReference {
	private final IEditorInput input;

	public ReportEditorProxy(IEditorInput input) {
		this.input = input;
	}

	public IEditorInput getEditorInput() {
		return input;
	}

	public IEditorPart getEditor(boolean restore) {
		return this;
	}

	public IEditorPart getEditorPart() {
		return this;
	}

	public Object getAdapter(Class<?> adapter) {
		return null;
	}
}
