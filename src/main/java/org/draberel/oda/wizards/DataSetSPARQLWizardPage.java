package org.draberel.oda.wizards;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.datatools.connectivity.oda.design.DataSourceDesign;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.datatools.connectivity.oda.design.ResultSetColumns;
import org.eclipse.datatools.connectivity.oda.design.ResultSetDefinition;
import org.eclipse.datatools.connectivity.oda.design.ui.designsession.DesignSessionUtil;
import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSetWizardPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.draberel.core.CorePlugin;
import org.draberel.oda.core.BaseURIDriver;

/**
 * Wizard Page Class for the Dataset SPARQL wizard.
 * <br>Mainly it displays a field to edit a SPARQL query, also a field with the base URI is displayed.
 * <br>A query is checked and then transformed into a meta-data description object.
 */
public class DataSetSPARQLWizardPage extends DataSetWizardPage
{
	/**
	 * Shown when the page opens; canLeave replaces it once the user tries to leave an incomplete
	 * page.
	 */
	private String DEFAULT_MESSAGE = "Select Columns with SPARQL Query";	
	// UI widgets
	private StyledText queryField;
	/**
	 * A Label, not a text field, so the base URI cannot be edited here; it only shows the BASE_URI
	 * taken from the data source design.
	 */
	private Label baseURIField;

	/**
	 * Constructor.
	 * <br> Sets the default message to the page.
	 * @param pageName Name of the wizard page.
	 */
	public DataSetSPARQLWizardPage( String pageName )
	{
		super( pageName );
		setTitle( pageName );
		setMessage( DEFAULT_MESSAGE );
		// disable the next button at start
		setPageComplete( false );
	}

	/**
	 * Constructor.
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public DataSetSPARQLWizardPage( String pageName, String title, ImageDescriptor titleImage )
	{
		// Unlike the single-argument constructor, this leaves the title, message and page-complete
		// state at the superclass defaults.
		super( pageName, title, titleImage );
	}

    @Override
    public void createPageCustomControl( Composite parent )
    {
        setControl( createPageControl( parent ) );
        // Must run after setControl, because it needs the widgets that createPageControl creates
        // and does nothing while they are null.
        initializeControl();
    }
    
	/**
	 * Collects the information entered in the WizardPage: query string and base URI. The query text is stored in the
	 * DataSetDesign, then the query is prepared (in <code>getResultSetMetaData()</code>) to obtain the column metadata.
	 * If an <code>OdaException</code> occurs, the result sets of the design are reset and an error is shown.
	 * @param dataSetDesign
	 * @return
	 */
	@Override	
	protected DataSetDesign collectDataSetDesign( DataSetDesign dataSetDesign )
	{
		// if the flag is not set there's some really serious problem or the fields were not loaded
		if ( ! isPageComplete() || dataSetDesign == null || baseURIField == null || baseURIField != null && baseURIField.getText() == null
				|| queryField == null || queryField != null && queryField.getText() == null )
			return dataSetDesign;

		IConnection conn = null;
		try
		{
			String queryText = queryField.getText();
			dataSetDesign.setQueryText( queryText );
			
			// A new driver and connection are made on every collect; the finally block closes the
			// connection even when preparing fails.
			IDriver baseURIDriver = new BaseURIDriver( );
			conn = baseURIDriver.getConnection( null );  // dummy, its content is not used
			String baseURI = baseURIField.getText(); 
			IResultSetMetaData metadata = getResultSetMetaData( queryText, baseURI, conn );			
			setResultSetMetaData( dataSetDesign, metadata );
		}
		catch ( OdaException e )
		{
		    // reset the dataset design object
		    dataSetDesign.setResultSets( null );
			// The design still keeps the new query text, but it has no result set columns.
			CorePlugin.showUserError( "The dataset is incomplete.", e );
		}
		finally
		{
			// A failure to close is reported with the same message, and the design is still
			// returned.
			try
			{
				if ( conn != null )
				{
					conn.close();
				}
			}
			catch ( OdaException e )
			{
				CorePlugin.showUserError( "The dataset is incomplete.", e );
			}
		}

		return dataSetDesign;
	}

	@Override
	protected boolean canLeave( )
	{
	    // The page is complete only when initializeControl found a stored BASE_URI, so without one
	    // the user can never leave this page.
	    if ( ! isPageComplete() )
	        setMessage( "The following columns will be used" );
		return isPageComplete();
	}	

	/**
	 * Sets the metadata information for the data set (mainly the column names)
	 * @param dataSetDesign
	 * @param metadata
	 * @throws OdaException
	 */
	private void setResultSetMetaData( DataSetDesign dataSetDesign, IResultSetMetaData metadata ) throws OdaException
	{
		final ResultSetColumns columns = DesignSessionUtil.toResultSetColumnsDesign( metadata );
		final ResultSetDefinition resultSetDefn = DesignFactory.eINSTANCE.createResultSetDefinition();
        resultSetDefn.setResultSetColumns( columns );  
		dataSetDesign.setPrimaryResultSet( resultSetDefn );
		// Marks the columns as derived from the prepared query, not entered by hand.
		dataSetDesign.getResultSets().setDerivedMetaData( true );
	}	

	/**
	 * Prepares a SPARQL query and returns metadata with description of columns, if any.
	 * @param queryText The SPARQL query to prepare.
	 * @param baseURI URI where the query will be executed.
	 * @param conn The connection to interact with the server.
	 * @return An <code>IResultSetMetaData</code> object with the metadata information.
	 * @throws OdaException
	 */
	private IResultSetMetaData getResultSetMetaData( String queryText, String baseURI, IConnection conn) throws OdaException
	{
        final Properties prop = new Properties();
        prop.put( "BASE_URI", baseURI );
		// "BASE_URI" must match the key that TBDataSourceWizardPage writes and initializeControl
		// reads.
		conn.open( prop );  
		final IQuery query = conn.newQuery( null );
		// Only the column metadata is read here, so any result is capped at one row.
		query.setMaxRows( 1 );
		query.prepare( queryText );  
		return query.getMetaData();
	}
	
	/**
	 * Extracts the dataset and data source design properties and populates some of the fields in the WizardPage.
	 */
	private void initializeControl()
	{
		final DataSetDesign initDesign = getInitializationDesign();
		// With no initialization design or no widgets, nothing is filled in and the page stays
		// incomplete.
		if ( initDesign == null || baseURIField == null || queryField == null )
			return;
		final DataSourceDesign dataSourceDesign = initDesign.getDataSourceDesign();
		if ( dataSourceDesign != null )
		{
			final org.eclipse.datatools.connectivity.oda.design.Properties dataSourceProps = dataSourceDesign.getPublicProperties();
			if ( dataSourceProps != null )
			{
				final String baseURIStr = dataSourceProps.getProperty( "BASE_URI" );
				if ( baseURIStr != null )
				{
					baseURIField.setText( baseURIStr );
					// Completeness depends only on a stored base URI; an empty query text does not
					// block it.
					setPageComplete( true );
				}
			}
		}
		final String queryText = initDesign.getQueryText();
		if ( queryText != null )
			queryField.setText( queryText );
	}	
	
	/**
	 * Creates the two widgets where the base URI and the query string are displayed/entered.
	 * @param parent
	 * @return
	 */
	private Control createPageControl( Composite parent )
	{
		final Composite composite = new Composite( parent, SWT.NONE );
		final GridLayout layout = new GridLayout();
		// The grid has three columns: label 1 + base URI 2, then a full-width spacer, then the
		// query label (span 2) and a full-width query field on its own row.
		layout.numColumns = 3;
		composite.setLayout( layout );
		{
			final Label baseURILabel = new Label( composite, SWT.RIGHT );
			GridData gridData = new GridData();
			gridData.horizontalSpan = 1;
			baseURILabel.setLayoutData( gridData );
			baseURILabel.setText( "Base URI: " );
		}
		{
			baseURIField = new Label( composite, SWT.NONE );
			GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
			gridData.horizontalSpan = 2;
			baseURIField.setLayoutData( gridData );
		}
		{
			// An empty label that spans all 3 columns acts as a spacer row.
			Label emptyLabel = new Label( composite, SWT.SHADOW_IN );
			GridData gridData = new GridData();
			gridData.horizontalSpan = 3;
			emptyLabel.setLayoutData( gridData );
			emptyLabel.setText( "" );
		}
		{
			Label queryLabel = new Label( composite, SWT.RIGHT );
			GridData gridData = new GridData();
			// It spans 2 of the 3 cells, so the 3-column query field below cannot fit beside it
			// and wraps to the next row.
			gridData.horizontalSpan = 2;
			queryLabel.setLayoutData( gridData );
			queryLabel.setText( "The SPARQL Query: " );
		}	
		{
			queryField = new StyledText( composite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER );
			GridData gridData = new GridData( GridData.FILL_BOTH );
			gridData.horizontalSpan = 3;
			queryField.setLayoutData( gridData );
		}
		return composite;
	}	
}
