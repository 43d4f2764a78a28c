package de.meldalio.mesh.beans;

import java.io.Serializable;

/**
 * One entry of a publishing's "fileResource" array: its format, its type (e.g. SCALEDCOVER,
 * FRONTCOVERIMAGE) and the resource URL.
 */
public class BeanFileResource implements Serializable {

	private static final long serialVersionUID = 5038914261740284823L;

	private String format;
	private String type;
	private String resource;

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

}
