package de.meldalio.tolino.search.business.model;

/**
 * One row of a section in the search results list: the item and the category of the section it
 * belongs to.
 *
 * @param <T> the type of the wrapped item
 */
public class SectionContentItem<T> {

    private final Object category;
    private final T item;

    public SectionContentItem(Object category, T item) {
        this.category = category;
        this.item = item;
    }

    public T getItem() {
        return item;
    }
}
