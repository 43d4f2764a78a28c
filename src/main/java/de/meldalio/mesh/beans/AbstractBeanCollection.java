package de.meldalio.mesh.beans;

import java.io.Serializable;

/**
 * Base of the named collections (shelves and filters): holds the collection's name.
 */
public abstract class AbstractBeanCollection implements Serializable {

	private static final long serialVersionUID = 2217063449281770851L;

	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
