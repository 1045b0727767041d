package org.draberel.oda;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Does what a user does in the dialogs, from the display's event loop: waits for a window, types
 * into it, presses its buttons and reads its labels.
 */
public class UserRobot {

	/**
	 * Once a window opens whose title is the given text, or that has a button with that label, the
	 * action runs in it.
	 */
	public static void when(String titleOrButton, Consumer<Shell> action) {
		Display display = Display.getDefault();
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && (titleOrButton.equals(shell.getText()) || button(shell, titleOrButton) != null)) {
						action.accept(shell);
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * Once a native message box is open (the timer then runs inside its modal loop), presses Enter
	 * in it and tells the given flag.
	 */
	public static void whenMessageBox(boolean[] seen) {
		Display display = Display.getDefault();
		display.timerExec(50, new Runnable() {
			public void run() {
				for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
					if (frame.getClassName().equals(MessageBox.class.getName())) {
						seen[0] = true;
						for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
							Event key = new Event();
							key.type = type;
							key.keyCode = SWT.CR;
							key.character = SWT.CR;
							display.post(key);
						}
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * Handles every event that is waiting, the posted ones included.
	 */
	public static void settle() {
		Display display = Display.getDefault();
		for (int i = 0; i < 20; i++) {
			while (display.readAndDispatch()) {
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static void type(Shell shell, String text) {
		for (Control control : controls(shell)) {
			if (control instanceof Text) {
				((Text) control).setText(text);
				return;
			}
		}
		throw new AssertionError("no text field in " + shell.getText());
	}

	public static void press(Shell shell, String label) {
		Button button = button(shell, label);
		if (button == null) {
			throw new AssertionError("no button " + label + " in " + shell.getText());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static String labels(Shell shell) {
		StringBuilder text = new StringBuilder();
		for (Control control : controls(shell)) {
			if (control instanceof Label) {
				text.append(((Label) control).getText()).append('\n');
			}
		}
		return text.toString();
	}

	private static Button button(Shell shell, String label) {
		for (Control control : controls(shell)) {
			if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(label)) {
				return (Button) control;
			}
		}
		return null;
	}

	private static List<Control> controls(Composite parent) {
		List<Control> all = new ArrayList<Control>();
		for (Control child : parent.getChildren()) {
			all.add(child);
			if (child instanceof Composite) {
				all.addAll(controls((Composite) child));
			}
		}
		return all;
	}
}
