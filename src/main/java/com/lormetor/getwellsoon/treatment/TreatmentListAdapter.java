/*
 * Feeds TreatmentData rows to an ExpandableListView. Each group view shows one treatment's name,
 * dates, description and completion status. Each child view holds buttons that call back into the
 * hosting TreatmentList. Groups come from the header list by position, and children come from the
 * map keyed by each header's tid, so every header's tid needs an entry in that map. Views are
 * reused through convertView, and listeners and visibility are set again on every bind so they
 * match the row now shown.
 */
package com.lormetor.getwellsoon.treatment;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TreatmentListAdapter extends BaseExpandableListAdapter {
    /**
     * Pattern for the creation timestamp: two-digit day, abbreviated month and four-digit year.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
    private Context _context;
    private List<TreatmentData> _listDataHeader; // header rows
    // child data keyed by treatment id
    private HashMap<Integer, List<TreatmentData>> _listDataChild;

    public TreatmentListAdapter(Context context, List<TreatmentData> listDataHeader,
                                HashMap<Integer, List<TreatmentData>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Finds the child list through the group's tid rather than its position. A tid missing
        // from the map throws a NullPointerException here.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getTid())
                       .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Final so the click listeners below capture the row bound now.
        final TreatmentData tData = (TreatmentData) getChild(groupPosition, childPosition);

        // Inflated only when there is no view to recycle. A reused view gets new listeners below,
        // so clicks always act on the current row.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                                                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tl_child, null);
        }

        ImageButton editButton, delButton, alllogsButton;
        Button treatmentButton;

        delButton = (ImageButton) convertView.findViewById(R.id.tldelb);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks act only when the adapter was built with a TreatmentList as its context.
                // groupPosition is passed as the row position.
                if (_context instanceof TreatmentList) ((TreatmentList) _context).DelB(tData, groupPosition);
            }
        });

        editButton = (ImageButton) convertView.findViewById(R.id.tleditb);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_context instanceof TreatmentList) ((TreatmentList) _context).EditB(tData, groupPosition);
            }
        });

        alllogsButton = (ImageButton) convertView.findViewById(R.id.tlalllogsb);
        alllogsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_context instanceof TreatmentList) ((TreatmentList) _context).TreatmentLogs(tData, groupPosition);
            }
        });

        //Treatment Buttons

        treatmentButton = (Button) convertView.findViewById(R.id.tlnotesb);
        // The numbers 3 to 8 passed below match TreatmentButtons' mapping and are also the request
        // codes it uses.
        treatmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_context instanceof TreatmentList)
                    ((TreatmentList) _context).TreatmentButtons(tData, 3, groupPosition);
            }
        });
        treatmentButton = (Button) convertView.findViewById(R.id.tldoctorsb);
        treatmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_context instanceof TreatmentList)
                    ((TreatmentList) _context).TreatmentButtons(tData, 4, groupPosition);
            }
        });
        treatmentButton = (Button) convertView.findViewById(R.id.tlmeasurementb);
        treatmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_context instanceof TreatmentList)
                    ((TreatmentList) _context).TreatmentButtons(tData, 5, groupPosition);
            }
        });
        treatmentButton = (Button) convertView.findViewById(R.id.tlappointmentb);
        treatmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_context instanceof TreatmentList)
                    ((TreatmentList) _context).TreatmentButtons(tData, 6, groupPosition);
            }
        });
        treatmentButton = (Button) convertView.findViewById(R.id.tlmedb);
        treatmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_context instanceof TreatmentList)
                    ((TreatmentList) _context).TreatmentButtons(tData, 7, groupPosition);
            }
        });
        treatmentButton = (Button) convertView.findViewById(R.id.tltherapyb);
        treatmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_context instanceof TreatmentList)
                    ((TreatmentList) _context).TreatmentButtons(tData, 8, groupPosition);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With the lists built by TreatmentList.prepareListData this is always 1, one button row
        // per treatment.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getTid())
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
        TreatmentData tData = (TreatmentData) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                                                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tl_parent, null);
        }

        View dividerV = convertView.findViewById(R.id.tldividerv);
        // An expanded group gets the selected background and loses its divider, so the group and
        // its child row look joined.
        if (isExpanded) {
            convertView.setBackgroundResource(R.drawable.listselected1);
            dividerV.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundResource(R.drawable.listunselected1);
            dividerV.setVisibility(View.VISIBLE);
        }
        TextView lblListHeader = (TextView) convertView
                                                    .findViewById(R.id.tlname);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(tData.getName());

        TextView tv = (TextView) convertView.findViewById(R.id.tlstartdatev);
        tv.setText(tData.getSdate());

        tv = (TextView) convertView.findViewById(R.id.tlenddatev);
        tv.setText(tData.getEdate());

        tv = (TextView) convertView.findViewById(R.id.tlcreatedonv);
        // getCreated is read as milliseconds since the epoch.
        tv.setText(sdf.format(new Date(tData.getCreated())));

        tv = (TextView) convertView.findViewById(R.id.tldescv);
        // A null or blank description hides the field. Both branches set visibility, because the
        // view may be recycled from another row.
        if (tData.getDesc() != null && tData.getDesc().trim().length() > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(tData.getDesc());
        }
        else tv.setVisibility(View.GONE);

        tv = (TextView) convertView.findViewById(R.id.tlstatus);
        // "Completed" shows only when an end date is set and getCompleted is 1. Every other case
        // hides and clears the label, so a recycled view does not keep an old status.
        if (tData.getEdate() != null && tData.getEdate().trim().length() > 0) {
            if (tData.getCompleted() == 1) {
                tv.setTextColor(ContextCompat.getColor(_context, R.color.colorPrimaryO));
                tv.setText("Completed");
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
                tv.setText("");
            }
        }
        else {
            tv.setVisibility(View.GONE);
            tv.setText("");
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns true so child rows can be selected.
        return true;
    }
}
