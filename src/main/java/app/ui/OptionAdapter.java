/*
 * An ArrayAdapter whose getView fills both lines of the platform's two-line list item from two
 * parallel arrays. It reuses a recycled row when one is passed in.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * A dropdown of options, each its title over its description. The title is the option's value.
 */
public final class OptionAdapter extends ArrayAdapter<String> {
    public final String[] values;
    public final String[] descriptions;

    public OptionAdapter(Context context, String[] values, String[] descriptions) {
        // The values go to the superclass, so the count and getItem follow them. descriptions must
        // be at least as long as values.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, values);
        this.values = values;
        this.descriptions = descriptions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(values[position]);
        ((TextView) view.findViewById(android.R.id.text2)).setText(descriptions[position]);
        return view;
    }
}
