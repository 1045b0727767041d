/*
 * Builds a SPARQL SELECT query from what the Instances view currently shows and passes it to
 * SPARQLBIRTEngine to create a report design. run takes the selected type from the InstancesView
 * and calls SPARQLQueryUtil.setType to add a pattern for instances of that type. It then makes one
 * setProperty call for each table column after the first, using the column header text as the
 * property. The same query and vars list are passed to every SPARQLQueryUtil call, and the node
 * returned by setType anchors each property pattern, so setType has to run first. When the
 * indirect-instances preference is on, a warning dialog explains how to get those instances into
 * the report before the engine starts.
 */
package org.draberel.oda.actions;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.draberel.navigation.instances.InstancesView;
import org.draberel.navigation.instances.preferences.PreferenceConstants;
import org.draberel.oda.util.SPARQLBIRTEngine;
import org.draberel.oda.util.SPARQLQueryUtil;

public class ExportInstancesBIRT extends AbstractBIRTAction {
    public static String NSSEPARATOR= ":";
    public static String OPTIONAL = "OPTIONAL { ";
    public static String WHERE = "WHERE { ";
    public static String SELECT = "SELECT ";
    public static String ENDQUOTE = "}\n";

    protected void run() {
        IViewPart viewPart = getViewPart();
        if(viewPart != null && viewPart instanceof InstancesView) {
            InstancesView instancesView = ((InstancesView)viewPart);
            StructuredViewer structuredViewer = instancesView.getStructuredViewer();
            Resource selectedType = instancesView.getSelectedType();
            // Without a selected type there is nothing to query, and selectedType.getModel() below
            // would fail on null.
            if (selectedType == null) {
                return;
            }
            Model model = selectedType.getModel();

            // Only a table viewer has column headers to read. The model is only checked here and
            // not passed on, so a type that has no model stops the action.
            if(structuredViewer != null && structuredViewer instanceof TableViewer && model != null) {
                Table table = ((TableViewer)structuredViewer).getTable();
                if(table != null) {
                    TableColumn[] columns = table.getColumns();
                    if(columns != null && columns.length > 0) {
                        List<String> vars = new ArrayList<String>();
                        Query query = new Query();
                        query.setQuerySelectType();
                        // The returned node is the subject for every property pattern. A null
                        // result skips the columns, but the query with only the type part is still
                        // passed to the engine.
                        Node typeQueryVar = SPARQLQueryUtil.setType(selectedType, query, vars, false);
                        if(typeQueryVar != null && columns.length > 1) {
                            // the first column holds the instances themselves
                            for (int i = 1; i < columns.length; i++) {
                                // Each header label is handed over as text. For example, columns
                                // [Instance, name, age] give two setProperty calls, one for "name"
                                // and one for "age". A table with only one column adds no property
                                // patterns.
                                SPARQLQueryUtil.setProperty(typeQueryVar, columns[i].getText(), query, vars, true);
                            }
                        }
                        // The dialog is modal and only informs the user. The query is the same
                        // whether the preference is on or off, and the engine runs after the
                        // dialog is closed.
                        if (PreferenceConstants.getShowIndirectInstances()) {
                            Shell shell = viewPart.getViewSite().getShell();
                            MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
                            messageBox.setText("\"Show Indirect Instances\" option");
                            messageBox.setMessage("\"Show Indirect Instances\" option was selected in the Instances View. \n\n" +
                            		"If you would like to see the indirect instances in the report, \n" +
                            		"please do the following steps after creating the BIRT report design:\n\n" +
                            		" 1-) Configure your inferencing by clicking on \n" +
                            		"Inference > Configure Inferencing...\" from the menu and \n" +
                            		"at the dialog, select \"Complete Mode\".\n\n" +
                            		" 2-) Run inferences by clicking on \"Inference > Run Inferences\" \n" +
                            		"from the menu");
                            messageBox.open();
                        }
                        // query.toString() serialises the built query to SPARQL text. The action's
                        // label is used as the dialog title when it is non-empty, otherwise the
                        // fixed fallback text.
                        SPARQLBIRTEngine.run(query.toString(), getDialogTitle("Create BIRT report from instances"));
                    }
                }
            }
        }
    }
}
