/*
 * Feeds an expandable list in which each group is a TherapyData record and its children are the
 * TherapyData list stored in the child map under that record's mid. Group rows show the medicine
 * name, dates, unit, notes, a status worked out from isActive and the end date, and a dosage
 * summary built from the dose entries in a layout chosen by intakeFreq. Child rows carry delete,
 * edit and logs buttons that call back into the hosting TherapyActivity with the child record and
 * its group position. Several fields serve as scratch space that each getGroupView call
 * overwrites.
 */
package com.lormetor.getwellsoon.therapy;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TherapyListAdapter extends BaseExpandableListAdapter {
    /**
     * Scratch state reassigned by getGroupView on every call, so it only ever holds values for the
     * most recently bound group.
     */
    StringBuilder sb=null;
    List<TherapyFreqData> tList = null;
    Iterator ti=null;
    TherapyData medData=null;
    TherapyFreqData medFreqData=null;
    private Context _context;
    private List<TherapyData> _listDataHeader;
    /**
     * Keyed by a header's mid; every header needs an entry here, or getChild and getChildrenCount
     * fail on the missing list.
     */
    private HashMap<Integer,List<TherapyData>> _listDataChild;
    /**
     * Parses and formats end dates as day, abbreviated month in the default locale, and four-digit
     * year, so stored end dates must use the same form.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

    public TherapyListAdapter(Context context, List<TherapyData> listDataHeader, HashMap<Integer,List<TherapyData>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getMid()).get(childPosititon);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which fits hasStableIds returning false.
        return childPosition;
    }
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final TherapyData tData = (TherapyData) getChild(groupPosition, childPosition);
        // A new row is inflated only when the list supplies no recycled one.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.thel_child, null);
        }
        ImageButton b1 = (ImageButton) convertView.findViewById(R.id.theldelb);
        // Listeners are set again on every bind so that a recycled row acts on this call's tData
        // and groupPosition, not on a previous row's.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing unless the context is a TherapyActivity.
                if (_context instanceof TherapyActivity)
                    ((TherapyActivity) _context).MedDelB(tData, groupPosition);
            }
        });
        b1 = (ImageButton) convertView.findViewById(R.id.theleditb);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_context instanceof TherapyActivity) {
                    ((TherapyActivity) _context).MedEditB(tData, groupPosition);
                    ((TherapyActivity) _context).setScreen();
                }
            }
        });
        b1 = (ImageButton) convertView.findViewById(R.id.thellogsb);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_context instanceof TherapyActivity)
                    ((TherapyActivity) _context).MedLogsB(tData, groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getMid()).size();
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        medData = (TherapyData) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.thel_parent, null);
        }
        View dividerV = convertView.findViewById(R.id.theldividerv);
        // Expanded groups use the selected background and hide the divider line.
        if (isExpanded) {
            convertView.setBackgroundResource(R.drawable.listselected1);
            dividerV.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundResource(R.drawable.listunselected1);
            dividerV.setVisibility(View.VISIBLE);
        }
        TextView txtV = (TextView) convertView.findViewById(R.id.thelmname); // Medicine name
        txtV.setText(medData.getMedName());
        txtV = (TextView) convertView.findViewById(R.id.thelfromdate); // Medicine start date
        txtV.setText(medData.getStartDate());
        txtV = (TextView) convertView.findViewById(R.id.theltodate); // medicine end date
        txtV.setText(medData.getEndDate());
        txtV = (TextView) convertView.findViewById(R.id.theldoseunitv); // Medicine unit
        // Unit id 1 shows Minutes; every other id, including 0, shows Hours.
        txtV.setText((medData.getMedUnitId() == 1) ? "Minutes" : "Hours");
        txtV = (TextView) convertView.findViewById(R.id.thelmednotes); // Notes
        txtV.setText(medData.getNotes());
        txtV = (TextView) convertView.findViewById(R.id.thelstatus); // Status
        if (medData.getIsActive() != 1) {
            if (medData.getEndDate() != null && medData.getEndDate().trim().length() > 0) {
                // A parse failure is caught here and leaves the status text and colour as they
                // already were on this view.
                try {
                    Calendar edC = Calendar.getInstance();
                    Calendar currC = Calendar.getInstance();
                    edC.setTime(sdf.parse(medData.getEndDate()));
                    // Formatting and re-parsing drops the time of day, so today is compared with
                    // the end date by calendar day; on the end date itself currC equals edC and
                    // the status reads Completed.
                    currC.setTime(sdf.parse(sdf.format(currC.getTime())));
                    edC.setTime(sdf.parse(sdf.format(edC.getTime())));
                    if (currC.compareTo(edC) >= 0) {
                        txtV.setTextColor(ContextCompat.getColor(_context, R.color.colorPrimaryO));
                        txtV.setText("Completed");
                    } else {
                        txtV.setTextColor(ContextCompat.getColor(_context, R.color.clrred));
                        txtV.setText("Not Active");
                    }
                } catch (Exception ex) {
                }
            } else {
                // With no end date, an inactive record always shows Not Active.
                txtV.setTextColor(ContextCompat.getColor(_context, R.color.clrred));
                txtV.setText("Not Active");
            }
            txtV.setVisibility(View.VISIBLE);
        } else {
            txtV.setVisibility(View.GONE);
            txtV.setText("");
        }
        txtV = (TextView) convertView.findViewById(R.id.theldosage); // Dosage
        // intakeFreq must be non-null here; the match is case-sensitive, unlike
        // TherapyData.equals, and any value other than Daily or Weekly falls to the Intervals
        // branch.
        if (medData.getIntakeFreq().equals("Daily")) { // Daily
            sb = new StringBuilder("");
            sb.append("Daily " + medData.getDailyFreq() + " times\n");
            tList = medData.getMedFreq();
            if (tList != null) ti = tList.iterator();
            int ctr = 0;
            // A null dose list leaves only the heading line, and ctr adds a comma before every
            // entry after the first; for example, count 2 with entries 08:00 dose 1 and 20:00 dose
            // 2 gives "Daily 2 times", then a newline, then "08:00 (1), 20:00 (2)".
            while (tList != null && ti.hasNext()) {
                medFreqData = (TherapyFreqData) ti.next();
                if (ctr > 0)
                    sb.append(", ");
                sb.append(medFreqData.getMtime() + " (" + medFreqData.getDose() + ")");
                ctr = 1;
            }
            txtV.setText(sb.toString());
        } else if (medData.getIntakeFreq().equals("Weekly")) { // Weekly
            sb = new StringBuilder("Weekly\n");
            tList = medData.getMedFreq();
            if (tList != null) ti = tList.iterator();
            int ctr = 0;
            int dow = 0;
            // Consecutive entries with the same dow share one line after the day label, so the
            // list must be ordered by day to get one line per day; for example, (2, 08:00, 1), (2,
            // 20:00, 1), (4, 09:00, 2) gives "Mon: 08:00 (1), 20:00 (1)" and then "Wed: 09:00 (2)"
            // on the next line.
            while (tList != null && ti.hasNext()) {
                medFreqData = (TherapyFreqData) ti.next();
                if (dow == 0) {
                    dow = medFreqData.getDow();
                    sb.append(getDOWS(dow));
                }
                if (dow == medFreqData.getDow()) {
                    if (ctr > 0)
                        sb.append(", ");
                    sb.append(medFreqData.getMtime() + " (" + medFreqData.getDose() + ")");
                    ctr = 1;
                } else {
                    sb.append("\n");
                    dow = medFreqData.getDow();
                    sb.append(getDOWS(dow));
                    sb.append(medFreqData.getMtime() + " (" + medFreqData.getDose() + ")");
                }
            }
            txtV.setText(sb.toString());
        } else { // Intervals
            sb = new StringBuilder("Intervals\n");
            if (medData.getMedFreq() != null) {
                // Only the first entry is shown, so a non-null list must hold at least one entry;
                // for example, repeat 6, unit 2, time 08:00 and dose 1 give "Every 6 Days" and
                // then "08:00 (1)".
                medFreqData = medData.getMedFreq().get(0);
                sb.append("Every " + medFreqData.getRepeatFreqv() + " " + (medFreqData.getRepeatUnit() == 1 ? "Hours" : (medFreqData.getRepeatUnit() == 2 ? "Days" : "Months")) + "\n");
                sb.append(medFreqData.getMtime() + " (" + medFreqData.getDose() + ")");
            }
            txtV.setText(sb.toString());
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
    /**
     * Maps 1 through 7 to Sun through Sat, the same numbering as java.util.Calendar's DAY_OF_WEEK;
     * any other value gives an empty label.
     */
    private String getDOWS(int dow) {
        String retVal = "";
        switch (dow) {
            case 1:
                retVal = "Sun: ";
                break;
            case 2:
                retVal = "Mon: ";
                break;
            case 3:
                retVal = "Tue: ";
                break;
            case 4:
                retVal = "Wed: ";
                break;
            case 5:
                retVal = "Thu: ";
                break;
            case 6:
                retVal = "Fri: ";
                break;
            case 7:
                retVal = "Sat: ";
                break;
        }
        return retVal;
    }
}
