/*
 * Asks the user for a report design name, builds a BIRT report design from a SPARQL query through
 * ReportDesignFactory, and opens it in the workbench. The static run checks status and opens
 * BIRTFileDialog. Its OK and Automate buttons call the dialog's own run, which may first ask
 * OverWriteBIRTDialog whether to replace an existing file and then hands the name and query to
 * ExecuteReport. ExecuteReport queues a progress operation on the UI thread that closes editors on
 * the same file, creates the design, opens it and switches to a BIRT perspective and data view.
 * The dialog's rerun flag and the runnable's monitor field are the state shared across these
 * calls.
 */
package org.draberel.oda.util;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.birt.report.designer.internal.ui.views.data.DataViewPage;
import org.eclipse.birt.report.designer.internal.ui.views.data.DataViewTreeViewerPage;
import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.views.IViewCategory;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;
import org.topbraid.core.TBPlugin;
import org.draberel.core.CorePlugin;

/**
 * Provides a user interface for creating a BIRT report design from a SPARQL
 * query; the user is requested to enter the name of the report design, the
 * corresponding report design is created from the query and opened in the
 * BIRT tool.
 */
public class SPARQLBIRTEngine {

    /**
     * runs an ad-hoc query to a report - opens a user interface for entering
     * the name of the corresponding BIRT report design, which is then created
     * and opened.
     * 
     * @param query -
     *            a String, in SPARQL query format.
     * @param title -
     *            a String, for the dialog title to be shown to user.
     */
    public static void run(final String query, final String title) {

        /*
         * quits if the status check reports a problem.
         */
        if (TBPlugin.getDetailedStatusAndInform(Display.getDefault()
                        .getActiveShell()) != null) {
            // Any non-null status ends the action before a dialog is built, so no report can be
            // created while the check fails.
            return;
        }

        /*
         * opens the dialog asking for the report design name.
         */
        BIRTFileDialog birtFileDialog = new BIRTFileDialog(Display.getCurrent()
                .getActiveShell(), query, title);
        // The dialog's overridden open reopens itself after a declined overwrite, so this one call
        // covers every retry; the return code is not used.
        birtFileDialog.open();
    }

    /**
     * Provides a dialog for specifying the name of the BIRT report design to be
     * created.
     */
    private static class BIRTFileDialog extends Dialog implements
            IBIRTFileDialogConstants {

        /**
         * Created in createDialogArea and read in okPressed; it stays null until the dialog area
         * has been built.
         */
        private Text fileText;

        /**
         * Applied to the shell in configureShell, which JFace calls when the shell is created.
         */
        private String dialogTitle;

        /**
         * Passed unchanged to ExecuteReport for every build this dialog starts.
         */
        private String query;

        /**
         * Set to true when the user declines an overwrite and back to false once a build starts;
         * open reads it after each close to decide whether to show the dialog again.
         */
        private boolean rerun = false;

        /**
         * a standard constructor.
         * 
         * @param parentShell -
         *            a Shell Object, used for setting dialog behavior.
         * @param query -
         *            a String, in SPARQL query format.
         * @param title -
         *            the Dialog shown title.
         */
        protected BIRTFileDialog(Shell parentShell, String query, String title) {
            super(parentShell);
            this.dialogTitle = title;
            this.query = query;
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            // The caller's title replaces the default shell text.
            shell.setText(dialogTitle);
        }

        /**
         * OK is the default button, so Enter in the text field triggers okPressed.
         */
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, IDialogConstants.OK_ID,
                    IDialogConstants.OK_LABEL, true);
            // AUTOMATE is not a standard JFace id, so the base buttonPressed would ignore it; the
            // override below handles it.
            createButton(parent, AUTOMATE, "Automate", false);
            createButton(parent, IDialogConstants.CANCEL_ID,
                    IDialogConstants.CANCEL_LABEL, false);
        }

        protected void buttonPressed(int buttonId) {
            // Automate skips the typed name and passes an empty file name, leaving the choice of
            // name to ReportDesignFactory.
            if (AUTOMATE == buttonId) {
                run("");
                // Closing through okPressed of the superclass sets the OK return code, so open may
                // still reopen the dialog if the overwrite was declined.
                super.okPressed();
            } else
                super.buttonPressed(buttonId);
        }

        protected void okPressed() {
            // The text is read before the superclass closes the dialog, because closing disposes
            // the widget and getText would then fail.
            run(fileText.getText());
            super.okPressed();
        }

        public int open() {
            // The dialog blocks here until it is closed. For example, entering an existing name
            // and cancelling the overwrite leaves rerun true with return code OK, so a fresh
            // dialog with an empty field opens. Cancel on the name dialog itself returns CANCEL_ID
            // and never reopens. Each retry adds one nested call.
            int openId = super.open();
            if (rerun && openId != IDialogConstants.CANCEL_ID)
                return open();
            else
                return openId;
        }

        /**
         * Calls named run inside this dialog resolve to this one-argument method, not to the
         * enclosing class's two-argument run.
         */
        private void run(String fileName) {

            /*
             * an overwrite dialog box is shown if the file already exists.
             */
            if (ReportDesignFactory.exists(fileName)) {
                // Opened while the name dialog is still the active shell, so the question appears
                // over it.
                OverWriteBIRTDialog owDialog = new OverWriteBIRTDialog(Display
                        .getCurrent().getActiveShell(), fileName);
                // Closing the window or pressing Escape also returns CANCEL_ID; any other answer
                // lets the build go on.
                if (owDialog.open() == IDialogConstants.CANCEL_ID) {
                    // The build is skipped, and open will show the name dialog again after this
                    // one closes.
                    rerun = true;
                    return;
                }
            }

            // Cleared here so that a decline on an earlier attempt does not reopen the dialog
            // after a build has started.
            rerun = false;

            /*
             * method that populates the new BIRT report design with the
             * query.
             */
            new ExecuteReport().run(fileName, query);
        }

        protected Control createDialogArea(Composite parent) {
            // The superclass composite carries the standard dialog margins; the field row is
            // nested inside it.
            Composite parentComp = (Composite) super.createDialogArea(parent);
            Composite comp = new Composite(parentComp, SWT.NULL);
            // Two columns of equal width keep the label and the text field side by side.
            comp.setLayout(new GridLayout(2, true));
            GridData data = new GridData(GridData.FILL_BOTH);
            // Sets a preferred width of 400 pixels so the dialog is not sized to the empty text
            // field.
            data.widthHint = 400;
            comp.setLayoutData(data);

            Label fileLabel = new Label(comp, SWT.SINGLE);
            fileLabel
                    .setText("Report design file (without .rptdesign) : ");

            // A single-line field, so the name cannot contain line breaks.
            fileText = new Text(comp, SWT.SINGLE | SWT.BORDER);
            fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            // Returning the superclass composite keeps the layout JFace expects for the dialog
            // area.
            return parentComp;
        }
    }

    /**
     * builds the BIRT report design and opens it in the workbench.
     */
    static class ExecuteReport {

        /**
         * Only the enclosing class can create instances; each build uses a new one.
         */
        private ExecuteReport() {
        }

        /**
         * runs the creation of the new BIRT report design file and updates the
         * current UI with the new BIRT report.
         * 
         * @param fileName -
         *            a String, containing the name of the BIRT report design.
         * @param queryString -
         *            a String, containing the expanded query.
         */
        public void run(final String fileName, final String queryString) {

            /*
             * this runnable object builds the BIRT report design, while
             * progress is shown to the user.
             */
            IRunnableWithProgress op = new IRunnableWithProgress() {

                // Set at the start of run so the nested BIRTLogHandler can reach the monitor that
                // run receives.
                IProgressMonitor monitor;

                public void run(IProgressMonitor progressMonitor)
                        throws InvocationTargetException, InterruptedException {
                    // The root logger (name "") receives records from every logger that
                    // propagates to it, including BIRT's. Its INFO messages are shown as
                    // progress subtasks while the report is built, and the handler is removed
                    // whether or not that succeeds.
                    Logger log = LogManager.getLogManager().getLogger("");
                    // Created outside the try block so the finally clause can always remove it.
                    BIRTLogHandler birtLogHandler = new BIRTLogHandler();
                    try {

                        // Assigned before the handler is added, so publish never sees a null
                        // monitor.
                        monitor = progressMonitor;

                        // Attached before the report is built, so records logged during
                        // createReportDesign appear as subtasks.
                        log.addHandler(birtLogHandler);

                        IWorkbench workbench = PlatformUI.getWorkbench();

                        // A null or empty query skips all of the work below without an error, and
                        // the progress dialog simply closes.
                        if (queryString != null && queryString.length() > 0
                                && workbench != null) {
                            IWorkbenchWindow window = workbench
                                    .getActiveWorkbenchWindow();
                            // Without an active window nothing is closed, built or opened.
                            if (window != null) {

                                // The work reported below adds up to 70 of the 100 units: 10 after
                                // building and 60 after opening the editor.
                                monitor.beginTask("Creating a BIRT report",
                                        100);
                                // Reports no work; the bar stays at its start.
                                monitor.worked(0);

                                monitor.subTask("Generating the report file.");

                                /*
                                 * Closes editors of the report file, in case
                                 * it was previously opened.
                                 */
                                IWorkbenchPage activePage = window
                                        .getActivePage();

                                // Building the design is also inside this check, so with no active
                                // page no file is created.
                                if (activePage != null) {
                                    // Each editor showing the file about to be regenerated is
                                    // closed before the design is written.
                                    IEditorReference[] activeEditors = activePage
                                            .getEditorReferences();
                                    if (activeEditors != null) {
                                        for (int i = 0; i < activeEditors.length; i++) {
                                            IEditorReference editorReference = activeEditors[i];
                                            if (editorReference != null) {
                                                // getEditorInput can throw PartInitException, which
                                                // the outer catch wraps and ExecuteReport reports
                                                // through showError.
                                                IEditorInput editorInput = editorReference
                                                        .getEditorInput();
                                                if (editorInput != null
                                                        && editorInput instanceof FileEditorInput) {
                                                    // Only file-backed editors are compared; other
                                                    // editors stay open.
                                                    IFile openFile = ((FileEditorInput) editorInput)
                                                            .getFile();

                                                    // The target workspace file is looked up again for
                                                    // each editor and compared by IFile.equals, so only
                                                    // the exact same workspace resource matches.
                                                    IFile candidateFile = ReportDesignFactory
                                                            .getReportFile(fileName);
                                                    if (openFile != null
                                                            && openFile
                                                                    .equals(candidateFile)) {
                                                        // With restore set to false, an editor that has not
                                                        // been instantiated yet returns null and stays open.
                                                        IEditorPart editorPart = editorReference
                                                                .getEditor(false);
                                                        // Passing false closes without saving, so unsaved
                                                        // edits in that editor are dropped.
                                                        if (editorPart != null)
                                                            activePage
                                                                    .closeEditor(
                                                                            editorPart,
                                                                            false);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    /*
                                     * builds the report design on disk.
                                     */
                                    IFile file = ReportDesignFactory
                                            .createReportDesign(queryString,
                                                    fileName);
                                    // Ten units mark the design file as written.
                                    monitor.worked(10);

                                    monitor.subTask("Opening the report editor.");

                                    // A file without a local location is left unopened, with no
                                    // error.
                                    if (file != null
                                            && file.getLocation() != null) {
                                        // The location string is used only to look up the editors
                                        // registered for that file name.
                                        String fileLocationStr = file
                                                .getLocation().toString();
                                        IEditorRegistry editorRegistry = workbench
                                                .getEditorRegistry();
                                        IPerspectiveRegistry perspectiveRegistry = workbench
                                                .getPerspectiveRegistry();
                                        if (fileLocationStr != null
                                                && fileLocationStr.length() > 0
                                                && editorRegistry != null
                                                && perspectiveRegistry != null) {
                                            // The registry's order decides the editor; only the
                                            // first descriptor is used.
                                            IEditorDescriptor[] editors = editorRegistry
                                                    .getEditors(fileLocationStr);
                                            // Fetched here because the editor is opened only when
                                            // at least one perspective exists.
                                            IPerspectiveDescriptor[] perspectives = perspectiveRegistry
                                                    .getPerspectives();
                                            if (editors != null
                                                    && editors.length > 0
                                                    && editors[0] != null
                                                    && perspectives != null
                                                    && perspectives.length > 0) {
                                                // A null id skips opening the editor and every step
                                                // after it.
                                                String editorId = editors[0]
                                                        .getId();
                                                if (editorId != null) {
                                                    // Wraps the workspace file so openEditor can resolve
                                                    // it.
                                                    FileEditorInput fileEditorInput = new FileEditorInput(
                                                            file);
                                                    /*
                                                     * Open an editor based on
                                                     * the FileEditorInput
                                                     * representing a newly
                                                     * created BIRT report
                                                     * design.
                                                     */
                                                    activePage.openEditor(
                                                            fileEditorInput,
                                                            editorId);

                                                    // Brings the reported work to 70 of 100.
                                                    monitor.worked(60);
                                                    monitor
                                                            .subTask("Switching to Report Design perspective");

                                                    /*
                                                     * Finds the BIRT
                                                     * perspective.
                                                     */
                                                    String perspective = null;
                                                    // Stays -1 when no perspective id contains "birt".
                                                    int birtId = -1;
                                                    int i;
                                                    // The loop does not stop at the first match, so the
                                                    // last match wins. For example, matching ids at
                                                    // index 2 and index 5 give birtId 5. The test is
                                                    // case-sensitive.
                                                    for (i = 0; i < perspectives.length; i++) {
                                                        IPerspectiveDescriptor pDesc = perspectives[i];
                                                        if (pDesc != null) {
                                                            perspective = pDesc
                                                                    .getId();
                                                            if (perspective
                                                                    .contains("birt")) {
                                                                birtId = i;
                                                            }
                                                        }
                                                    }

                                                    // With no match the current perspective is kept, no
                                                    // data view is shown, and done is not called.
                                                    if (birtId != -1) {

                                                        /*
                                                         * Opens the BIRT
                                                         * perspective.
                                                         */
                                                        activePage
                                                                .setPerspective(perspectives[birtId]);

                                                        /*
                                                         * Opens the BIRT
                                                         * data view.
                                                         */
                                                        IViewRegistry viewRegistry = workbench
                                                                .getViewRegistry();
                                                        // find returns null when no view has this exact id,
                                                        // which triggers the category search.
                                                        IViewDescriptor viewDescriptor = viewRegistry
                                                                .find("org.eclipse.birt.report.designer.ui.views.data.DataView");
                                                        // guessView matches on parts of the category and
                                                        // view ids instead of the exact view id.
                                                        if (viewDescriptor == null) {

                                                            /*
                                                             * Searches the BIRT
                                                             * view categories
                                                             * for a data view.
                                                             */
                                                            viewDescriptor = guessView(viewRegistry);
                                                        }

                                                        // When neither lookup finds a view, the perspective
                                                        // is switched but no view is shown.
                                                        if (viewDescriptor != null) {
                                                            // showView can throw PartInitException, which the
                                                            // outer catch turns into a user error.
                                                            activePage
                                                                    .showView(viewDescriptor
                                                                            .getId());

                                                            /*
                                                             * expands the data
                                                             * view tree.
                                                             */
                                                            try {
                                                                // The casts assume the active editor is a
                                                                // ReportEditorProxy whose data view page is a
                                                                // DataViewTreeViewerPage. A failed cast or null here
                                                                // lands in the inner catch, so the build still
                                                                // counts as a success and only the tree stays
                                                                // collapsed.
                                                                IEditorPart activeEditor = activePage
                                                                        .getActiveEditor();
                                                                IEditorPart instanceEditor = ((ReportEditorProxy) activeEditor)
                                                                        .getEditorPart();
                                                                IPageBookViewPage dataViewPage = (IPageBookViewPage) instanceEditor
                                                                        .getAdapter(DataViewPage.class);
                                                                ISelectionProvider provider = dataViewPage
                                                                        .getSite()
                                                                        .getSelectionProvider();
                                                                DataViewTreeViewerPage treeViewer = (DataViewTreeViewerPage) provider;
                                                                // Expands every node of the data view tree; a
                                                                // refresh follows.
                                                                treeViewer
                                                                        .getTreeViewer()
                                                                        .expandAll();
                                                                treeViewer
                                                                        .getTreeViewer()
                                                                        .refresh();
                                                            } catch (Exception e) {
                                                                // the data view
                                                                // is left as it is.
                                                            }
                                                        }
                                                        // Reached only when a BIRT perspective was found; it
                                                        // ends the progress task.
                                                        monitor.done();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Wrapping in InvocationTargetException lets runInUI pass the failure back
                        // to the caller, where showError displays it.
                        throw new InvocationTargetException(e);
                    } finally {
                        // Always removed, otherwise the root logger would keep sending later INFO
                        // records to a finished monitor.
                        log.removeHandler(birtLogHandler);
                    }
                }

                /**
                 * the BIRTLogHandler forwards BIRT info log messages to the
                 * progress monitor.
                 */
                class BIRTLogHandler extends Handler {

                    /**
                     * Nothing is buffered or held open, so there is nothing to release.
                     */
                    public void close() throws SecurityException {
                    }

                    /**
                     * Messages go straight to the monitor, so there is nothing to flush.
                     */
                    public void flush() {
                    }

                    /**
                     * Only records at exactly Level.INFO pass, compared by identity, so FINE and
                     * WARNING records are dropped. getMessage returns the raw message, so
                     * parameter placeholders are shown unformatted. Messages about trace logging
                     * are filtered out.
                     */
                    public void publish(LogRecord record) {
                        if (record != null && record.getMessage() != null
                                && record.getLevel() == Level.INFO
                                && !record.getMessage().contains(
                                        "does not have valid trace logging")) {
                            // Replaces the current subtask text, so only the latest message is
                            // visible.
                            monitor.subTask(record.getMessage());
                        }
                    }
                }
            };

            // asyncExec runs the build after the current UI event finishes, so the name dialog has
            // closed before progress is shown. Display.getCurrent needs this call to come from the
            // UI thread, which the dialog's button handlers ensure.
            Display.getCurrent().asyncExec(new Runnable() {
                public void run() {
                    try {
                        // runInUI runs the operation in the UI thread inside a
                        // ProgressMonitorDialog; the null scheduling rule means no workspace rule
                        // is held.
                        PlatformUI.getWorkbench().getProgressService().runInUI(
                                new ProgressMonitorDialog(Display.getCurrent()
                                        .getActiveShell()), op, null);
                    } catch (Exception e) {
                        // Catches both the wrapped build failure and an interruption.
                        showError(e);
                    }

                }
            });
        }

        /**
         * Guesses presence of a view to be displayed.
         */
        public IViewDescriptor guessView(IViewRegistry viewRegistry) {
            // Returns the first view whose id contains "dataView" within the first category whose
            // id contains "birt", in the registry's order. Both matches are case-sensitive.
            IViewCategory[] viewCategories = viewRegistry.getCategories();
            if (viewCategories != null && viewCategories.length > 0) {
                int i;
                for (i = 0; i < viewCategories.length; i++) {
                    IViewCategory viewCategory = viewCategories[i];
                    if (viewCategory != null) {
                        String viewCategoryStr = viewCategory.getId();
                        if (viewCategoryStr != null
                                && viewCategoryStr.contains("birt")) {
                            IViewDescriptor[] viewDescriptors = viewCategory
                                    .getViews();
                            if (viewDescriptors != null) {
                                int j;
                                for (j = 0; j < viewDescriptors.length; j++) {
                                    IViewDescriptor viewDescriptor = viewDescriptors[j];
                                    if (viewDescriptor != null) {
                                        String viewIdStr = viewDescriptor
                                                .getId();
                                        if (viewIdStr != null
                                                && viewIdStr
                                                        .contains("dataView"))
                                            return viewDescriptor;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // No category or view matched, so the caller shows no view.
            return null;
        }

        /**
         * shows an error message to the user.
         * 
         * @param e -
         *            a Exception Object, containing the stacktrace.
         */
        final void showError(Exception e) {
            // The exception is usually an InvocationTargetException wrapping the real cause from
            // the build.
            CorePlugin.showUserError("Cannot build a report design", e);
        }
    }

    /**
     * simply show constants that may be used for a file dialog described in
     * this file.
     */
    private interface IBIRTFileDialogConstants {

        /**
         * id of the Automate button.
         */
        final static int AUTOMATE = 111;
    }

    /**
     * the OverWriteBIRTDialog class displays a dialog that informs the possible
     * overwriting of a file.
     */
    private static class OverWriteBIRTDialog extends Dialog {

        /**
         * Used only to build the Overwrite button's label.
         */
        private String fileName;

        /**
         * a standard Constructor.
         * 
         * @param parentShell -
         *            a Shell Object, used for dialog behavior settings.
         * @param fileName -
         *            a String Object, containing the name of the file to be
         *            overwritten
         */
        public OverWriteBIRTDialog(Shell parentShell, String fileName) {
            // The button bar is created later, on open, so the name is already set when the label
            // is built.
            this(parentShell);
            this.fileName = fileName;
        }

        /**
         * a standard Constructor.
         * 
         * @param parentShell -
         *            a Shell Object, used for dialog behavior settings.
         */
        protected OverWriteBIRTDialog(Shell parentShell) {
            // Leaves fileName null, so the Overwrite button would read "Overwrite null?".
            super(parentShell);
        }

        /**
         * The question sits on the OK button itself. For example, the name "sales" gives
         * "Overwrite sales?", and the empty name from Automate gives "Overwrite ?". Cancel sends
         * the user back to the name dialog.
         */
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, IDialogConstants.OK_ID, "Overwrite "
                    + fileName + "?", true);
            createButton(parent, IDialogConstants.CANCEL_ID,
                    IDialogConstants.CANCEL_LABEL, false);
        }
    }

}
