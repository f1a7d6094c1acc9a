/*
 * Turns each MTLogsData item into a row inflated from log_listcontent, inflating only when no
 * recycled row is passed in. A record whose date reads "No Logs" acts as a placeholder that fills
 * just the note field, while every other record fills the date, time and note fields from its own
 * getters.
 */
package com.lormetor.getwellsoon.medicine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.utils.MTLogsData;

import java.util.ArrayList;
import java.util.List;

public class MedicineLogListAdapter extends ArrayAdapter<MTLogsData> {

    ArrayList<MTLogsData> lData = null;

    public MedicineLogListAdapter(Context context, ArrayList<MTLogsData> pData) {
        // Resource id 0 is passed because getView inflates each row itself.
        super(context, 0, pData);
        lData = pData;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        MTLogsData tData = getItem(position);
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.log_listcontent, parent, false);
        }

        // The date must not be null here, since equals is called on it.
        if(tData.getlDate().equals("No Logs")){
            TextView tv = convertView.findViewById(R.id.lognote);
            tv.setText("No Logs");
        } else {
            TextView tv = convertView.findViewById(R.id.logdate);
            tv.setText(tData.getlDate());

            tv = convertView.findViewById(R.id.logtime);
            tv.setText(tData.getlTime());

            tv = convertView.findViewById(R.id.lognote);
            tv.setText(tData.getlName());
        }


        return convertView;
    }

    public List<MTLogsData> getAll(){
        return lData;
    }
}
