package org.draberel.oda.wizards;

import java.net.URI;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceWizardPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.topbraid.core.TB;

/**
 * Wizard Page Class for the DataSource wizard. 
 * <br>Mainly it displays a combo box with the URIs of the registered graphs, so the user can select one of them as the query target.
 */
public class TBDataSourceWizardPage extends DataSourceWizardPage
{
	//The combo widget where the graphs are selected
	private Combo combo;

	/**
	 * Constructor.
	 * @param pageName Name of the wizard page.
	 */
	public TBDataSourceWizardPage( String pageName )
	{
		super( pageName );
	}

	/**
	 * Constructor.
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public TBDataSourceWizardPage( String pageName, String title, ImageDescriptor titleImage )
	{
		super( pageName, title, titleImage );
	}

	/**
	 * Collects the properties, in this case the uri of the selected graph from the combo, specified in the wizard page. 
	 * The Base URI is placed in the <code>Properties</code> object with the key <code>"BASE_URI"</code>
	 * @return The Properties object.  
	 */
	@Override
	public Properties collectCustomProperties()
	{
		if ( combo != null )
		{
            String baseURI = null;
            final int selectionIndex = combo.getSelectionIndex();
			// The index is -1 when the user typed text instead of picking an item from the list.
			if ( selectionIndex < 0 )
				baseURI = combo.getText();  // if text is not selected from list, return custom input text 
			else
				baseURI = combo.getItem( selectionIndex );
			// A null or empty URI returns empty Properties with no BASE_URI key, so the SPARQL
			// page then stays incomplete.
			if ( baseURI != null && baseURI.length() > 0 )
			{
				final Properties props = new Properties();
				props.put( "BASE_URI", baseURI );
				return props;
			}
		}
		// Also reached before the combo is created.
		return new Properties();
	}
    
    @Override
    public void createPageCustomControl( Composite parent )
    {
        setControl( createPageControl( parent ) );
    }

	/**
	 * Does nothing; the initial properties are not used by this page.
	 * @param props The <code>Properties</code> object which might contain the base URI.
	 */
	public void setInitialProperties( Properties props )
	{		
	}	

	/**
	 * Creates all the widgets, in this case a combo box, in the contained Composite.
	 * @param parent The parent Composite.
	 * @return
	 */
	private Control createPageControl( Composite parent )
	{
		setTitle( "Select a base URI" );
		final Composite composite = new Composite( parent, SWT.NONE );
		GridLayout layout = new GridLayout();
		composite.setLayout( layout );
		{
			Label label = new Label( composite, SWT.RIGHT );
			label.setText( "Base URI: " );
			label.setLayoutData( new GridData() );
			combo = new Combo( composite, SWT.DROP_DOWN );
			combo.setLayoutData( new GridData() );
			// Null URIs and URIs with an empty string form are skipped, so every list item is
			// usable as a base URI.
			final Iterator<URI> it = TB.getGraphRegistry().listURIs();
			while ( it.hasNext() )
			{
				final URI uri = it.next();
				if ( uri != null ){
					String uriStr = uri.toString();
					if ( uriStr != null && uriStr.length() > 0 )
						combo.add( uri.toString() );
				}
			}
			// Preselects the first registered graph so the default base URI is not empty. The
			// index may stay -1, but getText then returns the same string.
			if ( combo.getItemCount() > 0 )
				combo.setText( combo.getItem( 0 ) );
		}
		return composite;
	}	
}
