/*
 * Stand-in for the ODA designer's design session helpers (the ODA design UI runs only inside a
 * full Eclipse): a query's result set metadata as the result set columns of a data set design.
 */
package org.eclipse.datatools.connectivity.oda.design.ui.designsession;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.design.ColumnDefinition;
import org.eclipse.datatools.connectivity.oda.design.DataElementAttributes;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.datatools.connectivity.oda.design.ResultSetColumns;

public class DesignSessionUtil {

	public static ResultSetColumns toResultSetColumnsDesign(IResultSetMetaData metadata) throws OdaException {
		ResultSetColumns columns = DesignFactory.eINSTANCE.createResultSetColumns();
		for (int i = 1; i <= metadata.getColumnCount(); i++) {
			DataElementAttributes attributes = DesignFactory.eINSTANCE.createDataElementAttributes();
			attributes.setName(metadata.getColumnName(i));
			attributes.setPosition(i);
			attributes.setNativeDataTypeCode(metadata.getColumnType(i));
			attributes.setUiDisplayName(metadata.getColumnLabel(i));
			ColumnDefinition column = DesignFactory.eINSTANCE.createColumnDefinition();
			column.setAttributes(attributes);
			columns.getResultColumnDefinitions().add(column);
		}
		return columns;
	}
}
