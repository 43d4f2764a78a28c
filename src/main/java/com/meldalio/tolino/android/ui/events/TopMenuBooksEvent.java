/*
 * Pairs one Action value with a string, both set in the constructor and only read afterwards,
 * though the fields are not final. The Action constants cover three view layouts and five sort
 * orders. Neither argument is checked, so null may come back from either getter.
 */
package com.meldalio.tolino.android.ui.events;

public class TopMenuBooksEvent
{
    public static enum Action
    {
        ACTION_SWITCH_CATEGORY_VIEW, //
        ACTION_SWITCH_GRID_VIEW, //
        ACTION_SWITCH_LIST_VIEW, //
        ACTION_SORT_BY_RECENT_ORDER, //
        ACTION_SORT_BY_TITLE, //
        ACTION_SORT_BY_AUTHOR, //
        ACTION_SORT_BY_PUBLISHING_DATE, //
        ACTION_SORT_BY_PURCHASE_DATE, //
    }

    private Action currentAction;
    private String sortedByName;

    public TopMenuBooksEvent(Action action, String sortedTitle)
    {
        currentAction = action;
        sortedByName = sortedTitle;
    }

    public String getSortedByName()
    {
        return sortedByName;
    }

    public Action getCurrentAction()
    {
        return currentAction;
    }
}
