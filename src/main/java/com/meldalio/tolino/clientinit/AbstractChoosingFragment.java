/*
 * Provides a base fragment that shows one list of ChoosableItem entries with a forward button,
 * leaving texts, data loading and the reaction to a choice to subclasses. The host activity must
 * implement Operations; onAttach checks this and keeps it for subclasses to call. onCreateView
 * inflates the layout, wires the list and button, then calls initViews and getCountryJSON in that
 * order, and the data source hands its list to bindAdapter. The forward button starts disabled,
 * item clicks enable it once something is checked, and onProceed runs only when exactly one item
 * is checked.
 */
package com.meldalio.tolino.clientinit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

/**
 * An abstract fragment to handle choosing of the country.
 */
public abstract class AbstractChoosingFragment extends Fragment {

    /**
     * Pairs the text shown in the list with the value handed on when the item is chosen; it is
     * Serializable so lists of these can travel in a Bundle.
     */
    public static class ChoosableItem implements Serializable {

        public String displayName;
        public String value;

        public ChoosableItem(final String pDisplayName, final String pValue) {
            displayName = pDisplayName;
            value = pValue;
        }
    }

    /**
     * View holder stored as the row view's tag so recycled rows skip findViewById.
     */
    public static class Holder {

        public TextView textView;
    }

    /**
     * Adapter over the caller's list, kept by reference rather than copied.
     */
    public static class ChoosingAdapter extends BaseAdapter {

        private final List<ChoosableItem> data;
        private final Context ctx;

        public ChoosingAdapter(final Context pCtx, final List<ChoosableItem> objects) {
            super();
            this.data = objects;
            this.ctx = pCtx;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(final int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Positions double as ids, so an id only identifies an item while the list is
            // unchanged.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            Holder holder;
            // A recycled row already carries its Holder from an earlier inflate, so only the text
            // needs setting.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // parent is passed for layout params, but attachToRoot is false because the
                // ListView adds the row itself.
                convertView = inflater.inflate(R.layout.checkbox_item, parent, false);
                // The row's text view has the id radio_button in checkbox_item and is used here
                // only as a TextView.
                TextView textView = (TextView) convertView.findViewById(R.id.radio_button);
                holder = new Holder();
                holder.textView = textView;
                convertView.setTag(holder);
            }
            ChoosableItem current = (ChoosableItem) getItem(position);
            holder.textView.setText(current.displayName);
            return convertView;
        }
    }

    protected ListView listView;

    protected Button forwardButton;
    protected TextView headline1, headline2, subheadline;

    /**
     * Application context set in onCreate; null before onCreate has run.
     */
    Context context;

    /**
     * Host activity cast in onAttach; subclasses call it to hand on the choice.
     */
    protected Operations operations;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Failing here makes a host without Operations crash on attach rather than later on a null
        // operations call.
        if (!(activity instanceof Operations)) {
            throw (new IllegalArgumentException("The parent activity must implement Operations - " + activity));
        } else {
            this.operations = (Operations) activity;
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs initViews so subclass texts and visibilities are applied again after a
        // configuration change.
        initViews();
    }

    /**
     * Does nothing if called before onCreateView has set listView.
     */
    void bindAdapter(final List<ChoosableItem> list) {
        ListAdapter adapter = new ChoosingAdapter(getActivity(), list);
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(getLayoutResourceId(), container, false);

        forwardButton = (Button) layout.findViewById(R.id.choosing_fragment_forward_button);
        // Stays disabled until an item click leaves at least one item checked.
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(new NextButtonClickListener());

        listView = (ListView) layout.findViewById(R.id.choose_list_list);
        // The view with id empty is shown while the list has no adapter or no rows, for example
        // when getCountryJSON binds nothing.
        listView.setEmptyView(layout.findViewById(R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // getCheckedItemCount depends on the ListView's choice mode; with choice mode none
                // it returns 0 and the button stays disabled.
                forwardButton.setEnabled(listView.getCheckedItemCount() > 0);
                onItemClickedCallback(position, (ChoosableItem) parent.getItemAtPosition(position));
            }
        });

        headline1 = (TextView) layout.findViewById(R.id.choose_list_headline_line1);
        headline2 = (TextView) layout.findViewById(R.id.choose_list_headline_line2);
        subheadline = (TextView) layout.findViewById(R.id.choose_list_subheadline);
        // initViews runs before getCountryJSON so the headlines are set even if getCountryJSON
        // proceeds straight away.
        initViews();
        getCountryJSON();
        return layout;
    }

    /**
     * Subclasses may return another layout, but it must still contain every id looked up in
     * onCreateView.
     */
    protected int getLayoutResourceId() {
        return R.layout.fragment_choosing;
    }

    protected abstract void initViews();

    protected abstract void onItemClickedCallback(int pPosition, ChoosableItem pItem);

    protected abstract void onProceed();

    /**
     * Called once from onCreateView; a subclass fills the list through bindAdapter or hands
     * control on through operations.
     */
    protected abstract void getCountryJSON();

    private class NextButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View pView) {
            // Checked again at click time: with zero or several checked items the button is turned
            // off instead of proceeding.
            if (listView.getCheckedItemCount() != 1) {
                forwardButton.setEnabled(false);
            } else {
                onProceed();
            }
        }
    }

}
