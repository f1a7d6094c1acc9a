/*
 * Feeds an ExpandableListView with log entries grouped under header strings. The header list fixes
 * the group order and positions, and each header is also the key into the map whose list holds
 * that group's MTLogsData rows. getChild, getChildrenCount and the views therefore resolve a group
 * position to a header, then the header to its list. Child rows show a status label with the dose,
 * the time, the name and the notes. Group rows switch background and divider with their expansion
 * state and expand themselves as they are drawn.
 */
package com.lormetor.getwellsoon.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;

import java.util.LinkedHashMap;
import java.util.List;

public class LogListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader; // header titles
    /**
     * Every header in _listDataHeader must have a list here, because the child lookups call
     * methods on the result without a null check.
     */
    private LinkedHashMap<String, List<MTLogsData>> _listDataChild;
    /**
     * When this is 1, the name view is hidden in every child row; any other value shows it.
     */
    private int calledFor = 0;
    public LogListAdapter(Context context, List<String> listDataHeader,
                                 LinkedHashMap<String, List<MTLogsData>> listChildData, int pCalledFor) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.calledFor = pCalledFor;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just the position within the group, so they repeat from group to group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        MTLogsData tData = (MTLogsData) getChild(groupPosition, childPosition);
        String tempS = "";
        // Rows are recycled, so a passed convertView still carries the text, colour and visibility
        // that an earlier entry left on it.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.log_listcontent, null);
        }

        // The colour and text are reset first so a recycled row does not keep the red or
        // highlighted label of the entry it showed before; with a null status the label stays
        // blank and black.
        TextView lTv = (TextView) convertView.findViewById(R.id.logdose);
        lTv.setTextColor(ContextCompat.getColor(_context,R.color.clrblack));
        lTv.setText("");
        if (tData != null && tData.getMtStatus() != null) {
            // Status T with log type T and dose "2" gives "Completed:  2" (the label's own space
            // plus the joining space); any other log type gives "Taken:  2".
            if (tData.getMtStatus().equalsIgnoreCase("T")) {
                if (tData.getLogType().equalsIgnoreCase("T")) {
                    tempS = "Completed: ";
                } else {
                    tempS = "Taken: ";
                }
                lTv.setTextColor(ContextCompat.getColor(_context,R.color.colorPrimaryO));
            } else if (tData.getMtStatus().equalsIgnoreCase("M")) {
                tempS = "Missed: ";
                lTv.setTextColor(ContextCompat.getColor(_context,R.color.clrred));
                lTv.setTextColor(Color.RED);
            } else if (tData.getMtStatus().equalsIgnoreCase("S")) {
                tempS = "Skipped: ";
                lTv.setTextColor(ContextCompat.getColor(_context,R.color.clrred));
                lTv.setTextColor(Color.RED);
            } else if (tData.getMtStatus().equalsIgnoreCase("I")) {
                tempS = "Inactivated";
            } else if (tData.getMtStatus().equalsIgnoreCase("C")) {
                tempS = "Completed";
                lTv.setTextColor(ContextCompat.getColor(_context,R.color.colorPrimaryO));
            } else if (tData.getMtStatus().equalsIgnoreCase("R")) {
                tempS = "Re-Activated";
            } else if (tData.getMtStatus().equalsIgnoreCase("N")) {
                tempS = "Added";
            } else if (tData.getMtStatus().equalsIgnoreCase("U")) {
                tempS = "Modified";
            } else if (tData.getMtStatus().equalsIgnoreCase("D")) {
                tempS = "Deleted";
            }
            lTv.setText(tempS + " " + tData.getDose());
        }

        lTv = (TextView) convertView.findViewById(R.id.logtime);
        lTv.setText(tData.getlTime());

        lTv = (TextView) convertView.findViewById(R.id.lognote);
        // The view is only ever hidden, never made visible again; calledFor is fixed per adapter,
        // so every recycled row already has the same visibility.
        if(calledFor == 1){
            lTv.setVisibility(View.GONE);
        }else{
            lTv.setText(tData.getlName());
        }

        lTv = (TextView) convertView.findViewById(R.id.lognotes);
        lTv.setText(tData.getlNotes());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String tData = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.log_listheader, null);
        }

        View dividerV = convertView.findViewById(R.id.logdividerv);
        // An expanded group gets the selected background and hides its divider; a collapsed one
        // gets the other colour and shows the divider.
        if (isExpanded) {
            convertView.setBackgroundResource(R.color.loglselected);
            dividerV.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundResource(R.color.loglnotselected);
            dividerV.setVisibility(View.VISIBLE);

        }

        TextView lTv = (TextView) convertView.findViewById(R.id.logdate);
        lTv.setText(tData);

        // The parent is cast to ExpandableListView, and each group is expanded whenever its header
        // view is built, so shown groups open with their entries visible.
        ExpandableListView eLV = (ExpandableListView) parent;
        eLV.expandGroup(groupPosition);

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
