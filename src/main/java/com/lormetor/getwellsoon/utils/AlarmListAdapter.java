/*
 * Turns a list of AlarmData into list rows, each with a date-time line, a second text line and an
 * icon chosen by alarm type; getAll hands back the same list given to the constructor.
 */
package com.lormetor.getwellsoon.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.alarms.AlarmData;

import java.util.ArrayList;
import java.util.List;

public class AlarmListAdapter extends ArrayAdapter<AlarmData>{

	ArrayList<AlarmData> lData = null;

	public AlarmListAdapter(Context context, ArrayList<AlarmData> pData) {
		// Resource id 0 is passed because getView inflates its own row layout instead of letting
		// ArrayAdapter fill a single TextView.
		super(context, 0, pData);
		lData = pData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AlarmData tData = getItem(position);

		// A recycled row is reused as-is, so every field below must be overwritten for each
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.alarmlistitem, parent, false);
		}

		ImageView iv = (ImageView) convertView.findViewById(R.id.adalarmimg);
		TextView tv = (TextView) convertView.findViewById(R.id.adalarmdatetime);
		tv.setText(tData.getAldate() +" - " + tData.getAltime());
		tv = (TextView) convertView.findViewById(R.id.adalarmname);
		tv.setText(tData.getAlsnoozeflag());

		// The type match ignores case, so "Medicine" and "MEDICINE" both pick the medicine icon.
		if (tData.getAlType().equalsIgnoreCase("appointment")) {
			iv.setImageResource(R.drawable.ic_appointment);
		} else if (tData.getAlType().equalsIgnoreCase("medicine")) {
			iv.setImageResource(R.drawable.ic_medicine);
		} else if (tData.getAlType().equalsIgnoreCase("therapy")) {
			iv.setImageResource(R.drawable.ic_therapy);
		} else {
			// Clearing the image keeps a recycled row from showing the previous alarm's icon.
			iv.setImageDrawable(null);
		}
		return convertView;
	}

	public List<AlarmData> getAll() {
		return lData;
	}
}
