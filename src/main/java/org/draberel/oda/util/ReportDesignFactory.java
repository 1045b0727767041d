/*
 * Builds and saves a BIRT report design that holds a TopBraid ODA data source and a data set
 * running a given SPARQL query. The design goes in the folder holding the preferred file for the
 * session's selected base URI. createReportDesign resolves that base URI and derives the target
 * IFile through getFolder, getBasePath and getReportPath. It then creates a design, adds the data
 * source and data set, saves the design, closes the handle and refreshes the file. Without a file
 * name a free birtDesign name is chosen, and exists and getReportFile resolve the same paths
 * without writing anything.
 */
package org.draberel.oda.util;

import java.net.URI;

import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.topbraid.core.TB;
import org.topbraid.sparql.SPARQLFactory;
import org.draberel.oda.core.IODAConstants;
import org.draberel.oda.core.ODAPlugin;

/**
 * Utility class to create a Report design from a String that represents a SPARQL select query
 *  
 *
 */
public class ReportDesignFactory {

	/**
	 * The data set is bound to its data source by this name, and createDataSource looks the name
	 * up first, so both uses must stay the same.
	 */
	public static final String DATASOURCENAME = "TopBraid Data Source";
	public static final String DATASETNAME = "TopBraid Data Set";
	public static final String SEPARATOR = "/";
	/**
	 * Starts with the separator; numbered variants insert the counter before the extension, as in
	 * birtDesign3.rptdesign.
	 */
	public static final String DESIGN_FILENAME = SEPARATOR+"birtDesign";
	public static final String DESIGN_FILEEXT = ".rptdesign";
	public static final String DESIGN_FILE = DESIGN_FILENAME + DESIGN_FILEEXT;
	/**
	 * Upper bound of the numbered fallback names tried when no file name is given.
	 */
	public static final int MAX_FILES = 20;
	
	/**
	 * A null or empty query, a missing base URI or report location, or a CONSTRUCT query skips
	 * creation and ends in the final Cannot create a report design exception. Any exception raised
	 * inside is wrapped in an OdaException after the handle is closed.
	 */
	public static IFile createReportDesign(String query,String fileName) throws OdaException {
		
		ReportDesignHandle reportDesignHandle = null;
		
    	try {

    		//Create the report
    		URI bURI = getBaseURI();
    		if(bURI != null) {
    			IFile reportFile = getReportFile(bURI,fileName);
        		if (reportFile != null) {
        			IPath reportFileLocation = reportFile.getLocation();
        			if (reportFileLocation != null) {
        	    		String reportLocationStr = reportFileLocation.toString();
        	    		if (reportLocationStr != null && reportLocationStr.length() > 0) {
        	    			String baseURI = bURI.toString();
        	    			if (baseURI != null && baseURI.length() > 0 && query != null && query.length() > 0) {
                        		if(!SPARQLFactory.isConstruct(query))
                        		{
                        			reportDesignHandle = createReport();
                        			if(reportDesignHandle != null) {
                        				createDataSource(reportDesignHandle, baseURI);
                        				// The data source is added first, so the name the data set
                        				// points to is already present in the design.
                        				createDataSet(reportDesignHandle, query);
                        				reportDesignHandle.saveAs(reportLocationStr);
                        				closeReportHandle(reportDesignHandle);
                        				// The design was written straight to the file system path,
                        				// so the workspace resource is refreshed to pick up the
                        				// new contents; depth 2 is IResource.DEPTH_INFINITE.
                        				reportFile.refreshLocal(2, null);
                        				return reportFile;
                        			}
                        		}	
        	    			}
        	    		}
        			}    			
        		}
    		}
    		
    	} catch (Exception e) {
    		// reportDesignHandle may still be null here, and closeReportHandle ignores null.
    		closeReportHandle(reportDesignHandle);
    		throw new OdaException(e);
    	}
    		
    	closeReportHandle(reportDesignHandle);
    	throw new OdaException("Cannot create a report design");
    		
	}
	
	private static IContainer getFolder(URI bURI) {
		
		// The report goes next to the workspace file registered for the base URI; with no such
		// file, every lookup that uses this folder yields null.
		IFile ontFileLocation = TB.getFileRegistry().getPreferredFile(bURI);
		if (ontFileLocation != null) {
	    	return ontFileLocation.getParent();
		}
	    return null;
	}
	
	private static IPath getBasePath(IContainer folder) {
		
		if (folder != null) {
			IPath folderPath = folder.getLocation(); 
	    	if (folderPath != null) {
	    		// Removing as many leading segments as the path has leaves a path with no
	    		// segments, so report paths are built from the file name alone and resolved
	    		// against the folder.
	    		return folderPath.removeFirstSegments(folderPath.segmentCount());
	    	}
		}
		return null;
	}
	
	private static IPath getReportPath(IPath basePath, String fileName) {
		
		if(basePath != null && fileName != null) {
			// Example: fileName sales gives a path to sales.rptdesign, resolved inside the folder.
			return basePath.append(SEPARATOR + fileName + DESIGN_FILEEXT);
		} else {
			return null;
		}
	}


	/**
	 * An empty or null name returns false rather than checking the default birtDesign names.
	 */
	public static boolean exists(String fileName) {
		
		URI bURI = getBaseURI();
		if(bURI != null && fileName != null && fileName.length() > 0) {
	    	IContainer folder = getFolder(bURI);
	    	if(folder != null) {
				IPath basePath = getBasePath(folder);
				if(basePath != null) {
					IPath reportPath = getReportPath(basePath, fileName);
					if (reportPath != null) {
						return folder.exists(reportPath);
					}
				}
	    	}
		}
		
		return false;
	}

	private static URI getBaseURI() {
		// Depends on the TopBraid session's current selection, so the results change with what is
		// selected when the call is made.
		return TB.getSession().getSelectedBaseURI();
	}

		
	public static IFile getReportFile(String fileName) {

		return getReportFile(getBaseURI(),fileName);
	}


	private static IFile getReportFile(URI bURI, String fileName) {
		
		if(bURI != null) {
	    	IContainer folder = getFolder(bURI);
	    	if(folder != null) {
				IPath basePath = getBasePath(folder);
				if(basePath != null) {
					IPath reportPath = null;
					// Without a name, birtDesign.rptdesign is used, or birtDesign1 to birtDesign20
					// when it is taken; when all are taken there is no file.
					if (fileName == null || fileName.length() <= 0) {		
						reportPath = basePath.append(DESIGN_FILE);
						if (reportPath != null) {
							// pick the first numbered design file name that is not taken yet
							if (folder.exists(reportPath)) {
								// Example: if birtDesign.rptdesign and birtDesign1.rptdesign
								// exist, i = 2 finds birtDesign2.rptdesign free and breaks out,
								// and that file is returned.
								for (int i = 1; i <= MAX_FILES; i++) {
									reportPath = basePath.append(DESIGN_FILENAME + i + DESIGN_FILEEXT);
									if (reportPath != null) {
										if (!folder.exists(reportPath)) {
											break;
										}
									}
								}
								// When the loop runs out, reportPath still names birtDesign20,
								// which exists, so null is returned.
								if (reportPath == null || folder.exists(reportPath)) {
									return null;
								}
							}
						} else {
							return null;
						}
						return folder.getFile(reportPath);
					} else {
						// A given name is returned whether or not that file already exists; no
						// numbering is applied.
						reportPath = getReportPath(basePath, fileName);
						if (reportPath != null) {
							return folder.getFile(reportPath);
						} else {
							return null;
						}
					}
				} 
			}
		}
		
		return null;
	}
	
	private static void closeReportHandle(ReportDesignHandle reportDesignHandle) {
		if(reportDesignHandle != null)
			reportDesignHandle.close();
	}

	private static void createDataSet(ReportDesignHandle reportDesignHandle, String query) throws SemanticException, OdaException {
		
		if (reportDesignHandle != null && query != null && query.length() > 0) {
			
			// Creates the data set with the TopBraid ODA data set ID, adds it to the design's data
			// set slot and binds it to the data source by name; any missing handle ends in the
			// Cannot create a data set exception.
			ElementFactory elementFactory = reportDesignHandle.getElementFactory();
			SlotHandle dataSets = reportDesignHandle.getDataSets();
			if(elementFactory != null && dataSets != null) {
				OdaDataSetHandle dataSetHandle =
				  elementFactory.newOdaDataSet( DATASETNAME, ODAPlugin.TB_ODA_DATASET_ID );
				if(dataSetHandle != null) {
					dataSets.add(dataSetHandle);
					dataSetHandle.setDataSource(DATASOURCENAME);
					dataSetHandle.setQueryText(query);
					return;
				}				
			}
		}

		throw new OdaException("Cannot create a data set");

	}

	private static void createDataSource(ReportDesignHandle reportDesignHandle, String baseURI) throws SemanticException, OdaException {
		
		if (reportDesignHandle != null && baseURI != null && baseURI.length() > 0) {
			
			// An existing source with the same name is reused and only its BASE_URI property is
			// updated; otherwise a new source with the TopBraid data source ID is added.
			DataSourceHandle dataSourceHandle = reportDesignHandle.findDataSource(DATASOURCENAME);
			if(dataSourceHandle != null) {
				dataSourceHandle.setProperty(IODAConstants.CONN_BASE_URI, baseURI);
				return;
			} else {
				SlotHandle dataSources = reportDesignHandle.getDataSources();
				ElementFactory elementFactory = reportDesignHandle.getElementFactory();
				if(dataSources != null && elementFactory != null) {
					dataSourceHandle = elementFactory.newOdaDataSource(DATASOURCENAME, ODAPlugin.TB_ODA_DATASOURCE_ID );
					if(dataSourceHandle != null) {
						dataSources.add(dataSourceHandle);
						dataSourceHandle.setProperty(IODAConstants.CONN_BASE_URI, baseURI);
						return;
					}				
				}
			}
		}

		throw new OdaException("Cannot create a data source");

	}

	/**
	 * Each call starts a new design engine and session, and returns null when no session is
	 * obtained, which createReportDesign treats as a failure.
	 */
	private static ReportDesignHandle createReport() {

		ReportDesignHandle reportDesignHandle = null;
		
	    DesignConfig designConfig = new DesignConfig( );
	    DesignEngine designEngine = new DesignEngine( designConfig );
	    SessionHandle session = designEngine.newSessionHandle( null );
	    if (session != null) {
		    reportDesignHandle = session.createDesign( );
	    }
	    
	    return  reportDesignHandle;
	}

}
