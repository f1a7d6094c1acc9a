/*
 * Feeds an expandable help list. Each group is a HelpData topic in list order, and its children
 * are the strings stored in the map under that topic's getHtid(). Group and child views are
 * inflated from help_parent and help_child on first use, then reused through convertView with only
 * their text reset. Ids are just positions.
 */
package com.lormetor.getwellsoon.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;

import java.util.HashMap;
import java.util.List;

public class HelpDialogMListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<HelpData> _listDataHeader; // Help topics
    private HashMap<Integer, List<String>> _listDataChild; // Lines of each topic, keyed by topic id

    public HelpDialogMListAdapter(Context context, List<HelpData> listDataHeader,
                                  HashMap<Integer, List<String>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Children are looked up by the group's getHtid(), not by position: group 1 with htid 7
        // reads map.get(7).get(childPos). A topic with no map entry would make this throw, but
        // getChildrenCount reports 0 for it, so the list never asks.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getHtid())
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String tData = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's layout params from the XML are not applied.
            convertView = infalInflater.inflate(R.layout.help_child, null);
        }
        TextView txtV = (TextView) convertView.findViewById(R.id.helpline);
        txtV.setText(tData);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> tList = this._listDataChild.get(this._listDataHeader.get(groupPosition).getHtid());
        // A topic absent from the map counts as having no lines instead of throwing.
        return (tList == null) ? 0 : tList.size();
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
        // Position-based ids are not stable across changes to the list, which matches hasStableIds
        // returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        HelpData tData = (HelpData) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.help_parent, null);
        }
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.helptopic);
        lblListHeader.setText(tData.gethTName());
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
