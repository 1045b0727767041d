package org.draberel.oda.example;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.draberel.oda.actions.ExportResourceBIRT;
import org.draberel.oda.core.BaseURIDriver;
import org.draberel.oda.core.IODAConstants;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.DataItemHandle;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.RowHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.elements.structures.ComputedColumn;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.topbraid.core.TB;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Resource;

import com.ibm.icu.util.ULocale;

/**
 * The designer's side of a generated report design: the report author adds a table bound to the
 * design's data set, with a column per result column, and previews it as HTML.
 */
public class ReportExample {

	/**
	 * Opens the RDF file (first argument) in the session, finds the class (second argument, a
	 * prefixed name such as :Person, or a URI) and runs the class's resource menu action on it. Once
	 * the workbench has opened the design that the user named, adds a table to it, renders it and
	 * prints the HTML file's path.
	 */
	public static void main(String[] args) throws Exception {
		Display display = Display.getDefault();
		OntModel model = TB.getSession().open(new File(args[0]));
		Resource cls = model.getResource(model.expandPrefix(args[1]));
		ExportResourceBIRT action = new ExportResourceBIRT();
		if (!action.isVisibleFor(cls)) {
			System.err.println(args[1] + " is not a class of " + args[0]);
			System.exit(1);
		}
		action.run(cls);
		while (display.readAndDispatch()) {
		}
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editor == null) {
			System.err.println("No report design was created.");
			System.exit(1);
		}
		File design = ((FileEditorInput) editor.getEditorInput()).getFile().getLocation().toFile();
		addTable(design);
		System.out.println(render(design));
		System.exit(0);
	}

	/**
	 * Adds the table to the design file, its columns named as the data set editor finds them when
	 * it prepares the data set's query through the driver.
	 */
	public static void addTable(File designFile) throws Exception {
		ReportDesignHandle design = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.ENGLISH)
				.openDesign(designFile.getPath());
		OdaDataSetHandle dataSet = (OdaDataSetHandle) design.getDataSets().get(0);
		List<String> columns = columnsOf(dataSet);
		ElementFactory factory = design.getElementFactory();
		TableHandle table = factory.newTableItem("table", columns.size(), 1, 1, 0);
		table.setDataSet(dataSet);
		RowHandle header = (RowHandle) table.getHeader().get(0);
		RowHandle detail = (RowHandle) table.getDetail().get(0);
		for (int i = 0; i < columns.size(); i++) {
			String column = columns.get(i);
			ComputedColumn binding = StructureFactory.newComputedColumn(table, column);
			binding.setExpression("dataSetRow[\"" + column + "\"]");
			table.addColumnBinding(binding, false);
			LabelHandle label = factory.newLabel(null);
			label.setText(column);
			((CellHandle) header.getCells().get(i)).getContent().add(label);
			DataItemHandle data = factory.newDataItem(null);
			data.setResultSetColumn(column);
			((CellHandle) detail.getCells().get(i)).getContent().add(data);
		}
		design.getBody().add(table);
		design.save();
		design.close();
	}

	private static List<String> columnsOf(OdaDataSetHandle dataSet) throws Exception {
		Properties properties = new Properties();
		properties.put(IODAConstants.CONN_BASE_URI,
				((OdaDataSourceHandle) dataSet.getDataSource()).getProperty(IODAConstants.CONN_BASE_URI));
		IConnection connection = new BaseURIDriver().getConnection(null);
		connection.open(properties);
		IQuery query = connection.newQuery(null);
		query.prepare(dataSet.getQueryText());
		IResultSetMetaData metadata = query.getMetaData();
		List<String> columns = new ArrayList<String>();
		for (int i = 1; i <= metadata.getColumnCount(); i++) {
			columns.add(metadata.getColumnName(i));
		}
		connection.close();
		return columns;
	}

	/**
	 * Runs the design with BIRT's report engine and renders it into an HTML file beside it, as the
	 * designer's preview does; returns that file.
	 */
	public static File render(File designFile) throws Exception {
		EngineConfig config = new EngineConfig();
		Platform.startup(config);
		IReportEngine engine = ((IReportEngineFactory) Platform
				.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY)).createReportEngine(config);
		File html = new File(designFile.getPath().replaceFirst("\\.rptdesign$", ".html"));
		IRunAndRenderTask task = engine.createRunAndRenderTask(engine.openReportDesign(designFile.getPath()));
		HTMLRenderOption options = new HTMLRenderOption();
		options.setOutputFormat(HTMLRenderOption.OUTPUT_FORMAT_HTML);
		options.setOutputFileName(html.getPath());
		task.setRenderOption(options);
		task.setLocale(ULocale.ENGLISH);
		task.run();
		List<?> errors = task.getErrors();
		task.close();
		engine.destroy();
		if (!errors.isEmpty()) {
			throw new Exception("The report failed: " + errors);
		}
		return html;
	}
}
