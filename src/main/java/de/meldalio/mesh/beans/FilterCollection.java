package de.meldalio.mesh.beans;

import com.meldalio.commons.model.ContentCategory;

public class FilterCollection extends AbstractBeanCollection {

	/** for Serializable */
	private static final long serialVersionUID = -5538558575292815666L;

	private ContentCategory   category;

	/**
	 * Creates a named collection for the specified {@link ContentCategory}.
	 */
	public FilterCollection(final String name, final ContentCategory category) {
		// The name is set through the superclass setter. Category has no setter, so it stays as
		// given here.
		super.setName(name);
		this.category = category;
	}

	public ContentCategory getCategory() {
		return this.category;
	}

}
