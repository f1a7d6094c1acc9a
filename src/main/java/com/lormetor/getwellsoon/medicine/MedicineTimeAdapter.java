/*
 * Shows MedicineTimeData rows through the medicinetimelist layout. The first row's time and dose
 * are bold, and rows flagged as the current alarm get a clock icon. Recycled views have their
 * typeface and icon reset on every bind, so styles never carry over to a different row. getAll
 * hands back the list given to the constructor.
 */
package com.lormetor.getwellsoon.medicine;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;

import java.util.ArrayList;
import java.util.List;

public class MedicineTimeAdapter extends ArrayAdapter<MedicineTimeData> {
    ArrayList<MedicineTimeData> lData = null;

    public  MedicineTimeAdapter (Context context, ArrayList<MedicineTimeData> pData){
        // Passes resource 0 because getView inflates its own layout.
        super(context, 0, pData);
        lData = pData;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        MedicineTimeData tData = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.medicinetimelist, parent, false);
        }

        ImageView iv = convertView.findViewById(R.id.mtlmalarmi);

        TextView tv = convertView.findViewById(R.id.mtlmtime);
        // Populate the data into the template view using the data object
        tv.setText(tData.getmTime());
        // Both branches set the typeface, since a recycled view may still carry the bold style
        // from position 0.
        if(position == 0){
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTypeface(null, Typeface.NORMAL);
        }

        tv = convertView.findViewById(R.id.mtlmdose);
        tv.setText(tData.getmDose());
        if(position == 0){
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTypeface(null, Typeface.NORMAL);
        }

        // Clearing the image matters for recycled views that showed the clock for an earlier row.
        if(tData.isCurrentAlarm()){
            iv.setImageResource(R.drawable.alclock);
        } else {
            iv.setImageDrawable(null);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Returns the list reference passed to the constructor, not a copy.
     */
    public List<MedicineTimeData> getAll(){
        return lData;
    }
}
