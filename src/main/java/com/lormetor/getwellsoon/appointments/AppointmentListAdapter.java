/*
 * Feeds an ExpandableListView with appointments: each group row is one AppointmentData from the
 * header list, and that group's children come from the child map under the group's appointment id.
 * Group rows show the date, time and doctor, plus the notes, the reminder text and a "Completed"
 * tag when they apply. Child rows carry Delete and Edit buttons. Both buttons and the reminder
 * text call back into the hosting context, and only when that context is an Appointments activity,
 * passing the appointment and its group position. Positions serve as ids, so ids are not stable
 * across data changes.
 */
package com.lormetor.getwellsoon.appointments;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;

import java.util.HashMap;
import java.util.List;

public class AppointmentListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<AppointmentData> _listDataHeader; // Appointments
    /**
     * Child lists keyed by appointment id; every id in the header list needs an entry, because
     * HashMap.get returns null for a missing key and getChild and getChildrenCount would then
     * throw a NullPointerException.
     */
    private HashMap<Integer, List<AppointmentData>> _listDataChild;

    public AppointmentListAdapter(Context context, List<AppointmentData> listDataHeader,
                                  HashMap<Integer, List<AppointmentData>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup from group position to appointment, from its id to the child list, then
        // from child position to item; for example group 1 with appid 7 reads
        // _listDataChild.get(7).get(childPosition).
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getAppid())
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The position is the id, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Final so the click listeners below can capture it; the listeners are set again on every
        // bind, so a recycled row's buttons act on the appointment now shown rather than the one
        // it first held.
        final AppointmentData tData = (AppointmentData) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.app_child, null);
        }
        ImageButton b1 = (ImageButton) convertView.findViewById(R.id.aldelb);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any other host context both buttons do nothing.
                if(_context instanceof Appointments){
                    ((Appointments)_context).DelB(tData, groupPosition);
                }
            }
        });

        ImageButton b11 = (ImageButton) convertView.findViewById(R.id.aleditb);
        b11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_context instanceof Appointments){
                    ((Appointments)_context).EditB(tData, groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same two-step lookup as getChild, so a group whose id has no child list fails here
        // first.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getAppid())
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        AppointmentData tData = (AppointmentData) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.app_parent, null);
        }
        View dividerV = convertView.findViewById(R.id.aldividerv);
        // Background and divider are set in both branches because convertView may arrive recycled
        // from a row in the other state.
        if(isExpanded){
            convertView.setBackgroundResource(R.drawable.listselected1);
            dividerV.setVisibility(View.GONE);
        }else {
            convertView.setBackgroundResource(R.drawable.listunselected1);
            dividerV.setVisibility(View.VISIBLE);
        }

        TextView txtV = (TextView) convertView.findViewById(R.id.alappdate);
        txtV.setText(tData.getAppDate());

        TextView txtV1 = (TextView) convertView.findViewById(R.id.alapptime);
        txtV1.setText(tData.getAppTime());

        TextView txtV2 = (TextView) convertView.findViewById(R.id.aldname);
        txtV2.setText(tData.getdName());

        TextView txtV3 = (TextView) convertView.findViewById(R.id.alnotes);
        // Notes that are null, empty or only whitespace hide the field; the text is also cleared
        // so a recycled view cannot keep stale notes.
        if (tData.getAppNotes() != null && tData.getAppNotes().trim().length() > 0) {
            txtV3.setVisibility(View.VISIBLE);
            txtV3.setText(tData.getAppNotes());
        } else {
            txtV3.setVisibility(View.GONE);
            txtV3.setText("");
        }

        TextView txtV4 = (TextView) convertView.findViewById(R.id.alreminder);
        // With another host context the reminder text is left as the view already had it.
        if(_context instanceof Appointments){
            txtV4.setText(((Appointments)_context).GetReminderValue(tData.getReminder()));
        }

        TextView txtV5 = (TextView) convertView.findViewById(R.id.alstatus);
        // Only the status string "1" counts as completed; calling equals on the literal keeps a
        // null status from throwing.
        if ("1".equals(tData.getAppStatus())) {
            txtV5.setTextColor(ContextCompat.getColor(_context, R.color.colorPrimaryO));
            txtV5.setText("Completed");
            txtV5.setVisibility(View.VISIBLE);
        } else {
            txtV5.setVisibility(View.GONE);
            txtV5.setText("");
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
