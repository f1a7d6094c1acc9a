/*
 * Shows notes in an expandable list. Each note in the header list is a group row showing its text
 * and creation date and time. Its children are the NotesData entries stored in the map under that
 * note's getTnid() value. Child rows carry delete and edit buttons that hand the row's note and
 * group position back to the hosting NoteList activity, so the adapter only reads data and leaves
 * changes to that activity.
 */
package com.lormetor.getwellsoon.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NoteListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<NotesData> _listDataHeader; // Notes
    /**
     * Keyed by a header note's getTnid(). Every header's id needs an entry here, because getChild
     * and getChildrenCount use the looked-up list directly.
     */
    private HashMap<Integer, List<NotesData>> _listDataChild;

    public NoteListAdapter(Context context, List<NotesData> listDataHeader,
                           HashMap<Integer, List<NotesData>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getTnid())
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which matches hasStableIds returning false: after the data
        // changes, the same id can point at a different row.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Read before the view may be recycled, so the click handlers below capture this row's
        // note rather than whatever the reused view showed earlier.
        final NotesData tData = (NotesData) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.nl_child, null);
        }
        ImageButton b1 = (ImageButton) convertView.findViewById(R.id.nldelb);
        // Listeners are set again on every call because convertView may be a recycled row still
        // holding a handler bound to another note.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a NoteList host can act on the click; under any other Context the button
                // does nothing.
                if(_context instanceof NoteList){
                    ((NoteList)_context).DelB(tData, groupPosition);
                }
            }
        });

        ImageButton b11 = (ImageButton) convertView.findViewById(R.id.nleditb);
        b11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_context instanceof NoteList){
                    ((NoteList)_context).EditB(tData, groupPosition);
                    ((NoteList)_context).setScreen();
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getTnid())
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
        NotesData tData = (NotesData) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.nl_parent, null);
        }
        View dividerV = convertView.findViewById(R.id.nldividerv);
        // Expanded groups get the selected background and lose their divider, so the header reads
        // as joined to its children; collapsed groups show the divider again.
        if(isExpanded){
            convertView.setBackgroundResource(R.drawable.listselected1);
            dividerV.setVisibility(View.GONE);
        }else {
            convertView.setBackgroundResource(R.drawable.listunselected1);
            dividerV.setVisibility(View.VISIBLE);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.nlnote);
        lblListHeader.setText(tData.getNotes());

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        TextView txtV = (TextView) convertView.findViewById(R.id.nlnotedate);
        // getCreated() is taken as epoch milliseconds. The same instant feeds both formats,
        // day-month-year here and a 12-hour clock with an AM/PM marker below, both in the device's
        // default locale and time zone.
        txtV.setText(sdf.format(new Date(tData.getCreated())));

        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
        TextView txtV1 = (TextView) convertView.findViewById(R.id.nlnotetime);
        txtV1.setText(sdf1.format(new Date(tData.getCreated())));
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
