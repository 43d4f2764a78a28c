package de.meldalio.tolino.search.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.interfaces.Callback;

import de.meldalio.tolino.search.R;
import de.meldalio.tolino.search.async.LoadSearchedTermsAsyncTask;
import de.meldalio.tolino.search.business.model.SearchedTerm;
import de.meldalio.tolino.search.interfaces.SearchedTermsLoadedCallback;
import de.meldalio.tolino.search.ui.activity.GlobalSearchActivity;

import java.util.List;

/**
 * Shows recent search terms as tappable items packed into centered rows.
 */
public class RecentlySearchedTermsFragment extends Fragment {

	private GlobalSearchActivity globalSearch = null;
	private View.OnTouchListener itemTouchListener;
	private SparseArray<FrameLayout> items = new SparseArray<FrameLayout>();
	private RelativeLayout rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_recently_searched, null);
		// The touch listener must exist before the terms load, because each loaded item is given
		// it.
		setupClickRecentSearch();
		refreshTheSearchTerms();
		return rootView;
	}


	/**
	 * function that packages items onto a row specified by the input parameters
	 *
	 * @param sparseArr the list containing the items (may be more than will fit on a single row)
	 * @param row       the row that will contain the packaged items
	 * @param offSet    the item in the list where we should start processing
	 * @return the number of items added to the row
	 */
	private int packageRow(SparseArray<FrameLayout> sparseArr, LinearLayout row, int offSet) {
		// The first item is always placed and counts for at most 660. Every further item needs its
		// width plus a 24 gap, and the row must stay within 720. Example: a first width of 700
		// counts as 660, and a next width of 40 needs 724, so the row holds one item. The result
		// is 0 only past the end or for a missing item.
		int itemsThatFitOnRow = 0;

		// if the number of elements packaged so far is the same (or more) as the size of the array
		// we have packaged all elements, break

		if (sparseArr.size() <= offSet) {
			return itemsThatFitOnRow;
		}

		FrameLayout previousItem = sparseArr.get(sparseArr.keyAt(offSet));
		int lengthSoFar;

		// add the first element, counting at most 660 of its width
		if (previousItem != null) {
			lengthSoFar = previousItem.getMeasuredWidth();
			if (lengthSoFar > 660) {
				lengthSoFar = 660;
			}
			row.addView(previousItem);
			// increase the number of elements packaged so far on the row
			itemsThatFitOnRow++;

		}
		else {
			return itemsThatFitOnRow;
		}

		// continue to add until there is no more space in the row
		// or until we run out of elements
		for (int x = offSet + 1; x < sparseArr.size(); x++) {
			int nextItemKey = sparseArr.keyAt(x);
			int measuredWidth = sparseArr.get(nextItemKey).getMeasuredWidth();
			// if there is no more place on this row, break and return, we will pick up on this
			// point later
			// (24 is the padding between elements and 720 is the max width we will fill)
			if (lengthSoFar + measuredWidth + 24 > 720) {
				return itemsThatFitOnRow;
			}
			else {
				lengthSoFar = lengthSoFar + measuredWidth + 24;
				// The gap is the previous item's right padding, so the last item on a row has
				// none.
				previousItem.setPadding(0, 0, 24, 0);
				row.addView(sparseArr.get(nextItemKey));
				previousItem = sparseArr.get(nextItemKey);
			}
			// increase the number of elements packaged so far on the row
			itemsThatFitOnRow++;
		}
		// we are done, return the number of items we packaged.
		return itemsThatFitOnRow;
	}

	public void refreshTheSearchTerms() {

		if (getActivity() != null) {
			new LoadSearchedTermsAsyncTask(getActivity(), new RecentlySearchedTermsLoaded()).execute();
		}
	}

	private void resetSelected() {
		FrameLayout frame;
		for (int x = 0; x < items.size(); x++) {
			int itemKey = items.keyAt(x);
			frame = items.get(itemKey);
			View rl = frame.findViewById(R.id.background);
			rl.setEnabled(false);
		}
	}

	public void setSearchCallback(GlobalSearchActivity globalSearch) {
		this.globalSearch = globalSearch;
	}

	private void setupClickRecentSearch() {
		this.itemTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int touchedId = v.getId();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Each text view's id is its key in items (set when loading), which is how the
					// touched view finds its frame.
					items.get(touchedId).findViewById(R.id.background).setSelected(true);
					items.get(touchedId).findViewById(R.id.background).setEnabled(true);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					items.get(touchedId).findViewById(R.id.background).setSelected(false);
					items.get(touchedId).findViewById(R.id.background).setEnabled(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					items.get(touchedId).findViewById(R.id.background).setSelected(false);
					items.get(touchedId).findViewById(R.id.background).setEnabled(false);
					if (v instanceof TextView) {
						TextView tempTxt = (TextView) v;
						String search = tempTxt.getText().toString();
						// setSearchCallback must have been called before any tap, or this throws.
						globalSearch.performSearch(search);
						resetSelected();
					}
				}
				// Every event is consumed, so the views receive no normal click handling.
				return true;
			}
		};
	}

	private class RecentlySearchedTermsLoaded implements SearchedTermsLoadedCallback {
		@Override
		public void onCommandCompleted(List<SearchedTerm> terms) {

			// The load may finish after the fragment is detached, in which case nothing is
			// touched.
			if (getActivity() != null) {
				LinearLayout tempRow;
				int rowsPackaged;
				LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.items);

				if (terms.size() == 0) {
					rootView.findViewById(R.id.title_text).setVisibility(View.GONE);
					layout.setPadding(0, 0, 0, 0);
				}
				else {
					rootView.findViewById(R.id.title_text).setVisibility(View.VISIBLE);
					layout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.items_paddingBottom));
				}
				items.clear();
				layout.removeAllViews();

				int resId;
				FrameLayout item;
				for (int x = 0; x < terms.size(); x++) {
					resId = R.layout.fragment_recently_searched_item;
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					item = (FrameLayout) inflater.inflate(resId, null);

					((TextView) item.findViewById(R.id.item_text)).setText(terms.get(x).getTerm());
					item.findViewById(R.id.item_text).setOnTouchListener(itemTouchListener);
					// The id is reassigned after the listener is attached, tying the view to key
					// x.
					item.findViewById(R.id.item_text).setId(x);
					items.put(x, item);

					// measuring unconstrained lets us use the element's width
					// to determine if it will actually fit on the row that we are working with
					item.measure(0, 0);
				}

				for (int x = 0; x < items.size(); x++) {
					tempRow = new LinearLayout(getActivity());
					tempRow.setGravity(Gravity.CENTER_HORIZONTAL);

					rowsPackaged = packageRow(items, tempRow, x);

					// if we are done, break!
					if (rowsPackaged == 0) {
						break;
					}
					// skip the items placed on this row, then add the row to the layout
					rowsPackaged = rowsPackaged - 1;
					x = x + rowsPackaged;

					layout.addView(tempRow);
				}
				// Clears any touch highlight left on the freshly built items.
				resetSelected();
			}
		}

		@Override
		public void onCommandError(Callback.ErrorType... errorTypes) {

		}
	}

}
