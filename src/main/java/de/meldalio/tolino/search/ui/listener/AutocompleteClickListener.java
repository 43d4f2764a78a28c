package de.meldalio.tolino.search.ui.listener;

/**
 * This interface is used as callback for autocomplete clicks.
 */
public interface AutocompleteClickListener {

	/**
	 * The selected option from the autocomplete
	 * @param option value of the selected string
	 */
	void optionSelected(String option);
}
