/*
 * Stand-in for the RDF workbench's session and registries (not served anywhere): the session
 * holds the model opened from an RDF file and its selected base URI; the file registry maps a
 * base URI to the model's file; the graph registry knows every base URI opened so far.
 */
package org.topbraid.core;

import java.io.File;
import java.net.URI;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.jena.riot.RDFDataMgr;
import org.eclipse.core.resources.FileSystemResource;
import org.eclipse.core.resources.IFile;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;

public class TB {

	private static final Session session = new Session();

	// base URI to the file it was read from, in the order the files were opened
	private static final Map<URI, IFile> files = new LinkedHashMap<URI, IFile>();

	public static Session getSession() {
		return session;
	}

	public static FileRegistry getFileRegistry() {
		return new FileRegistry();
	}

	public static GraphRegistry getGraphRegistry() {
		return new GraphRegistry();
	}

	public static class Session {
		private OntModel model;
		private URI selectedBaseURI;

		public OntModel getModel() {
			return model;
		}

		public URI getSelectedBaseURI() {
			return selectedBaseURI;
		}

		/**
		 * Opens an RDF file as the user does: reads it into a new model, registers the file under
		 * its base URI (the owl:Ontology's URI, else the file's) and selects that base URI.
		 */
		public OntModel open(File file) {
			OntModel opened = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
			RDFDataMgr.read(opened, file.toURI().toString());
			URI baseURI = file.toURI();
			ResIterator ontologies = opened.listSubjectsWithProperty(RDF.type, OWL.Ontology);
			if (ontologies.hasNext()) {
				baseURI = URI.create(ontologies.nextResource().getURI());
			}
			files.put(baseURI, new FileSystemResource(file.getAbsoluteFile()));
			model = opened;
			selectedBaseURI = baseURI;
			return opened;
		}

		/**
		 * Closes the model; the graphs stay registered.
		 */
		public void close() {
			model = null;
			selectedBaseURI = null;
		}
	}

	public static class FileRegistry {
		public IFile getPreferredFile(URI baseURI) {
			return files.get(baseURI);
		}
	}

	public static class GraphRegistry {
		public Iterator<URI> listURIs() {
			return files.keySet().iterator();
		}
	}
}
