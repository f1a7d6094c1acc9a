/*
 * Shows a list of strings one per row, putting each string into the storypara TextView of the
 * storylistcontent layout, and keeps the list it was built with so getAll can return it.
 */
package com.lormetor.getwellsoon.story;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;

import java.util.ArrayList;
import java.util.List;

public class StoryPAdapter extends ArrayAdapter<String> {

    ArrayList<String> lData = null;

    public StoryPAdapter(Context context, ArrayList<String> pData) {
        // A resource id of 0 works here because getView is overridden and inflates its own layout.
        super(context, 0, pData);
        lData = pData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String tData = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.storylistcontent, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.storypara);
        tv.setText(tData);
        return convertView;
    }

    public List<String> getAll() {
        return lData;
    }
}
