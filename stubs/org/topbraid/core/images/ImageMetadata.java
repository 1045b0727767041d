/*
 * Stand-in for the RDF workbench's image reference: the plug-in that holds an icon and the
 * icon's name.
 */
package org.topbraid.core.images;

public class ImageMetadata {
	private final String pluginId;
	private final String name;

	public ImageMetadata(String pluginId, String name) {
		this.pluginId = pluginId;
		this.name = name;
	}
}
