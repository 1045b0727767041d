/*
 * Stand-in for the RDF workbench's resource menu action: the menu shows the action, with its label
 * and icon in its group, for the resources it is visible for, and runs it on the chosen resource.
 */
package org.topbraid.actions.resource;

import org.topbraid.core.images.ImageMetadata;

import com.hp.hpl.jena.rdf.model.Resource;

public abstract class AbstractResourceAction {
	private final String text;
	private final ImageMetadata image;

	protected AbstractResourceAction(String text, ImageMetadata image) {
		this.text = text;
		this.image = image;
	}

	public abstract String getGroupName();

	public abstract boolean isEnabledFor(Resource resource);

	public abstract boolean isVisibleFor(Resource resource);

	public abstract void run(Resource resource);
}
