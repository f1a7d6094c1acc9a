/*
 * Supplies an expandable list where each group is a MedicineData and its children come from a map
 * keyed by that group's mid. A group row shows the name, dates, unit, notes, a status label and a
 * dosage summary built from the intake mode and dose entries. Each child row holds delete, edit
 * and logs buttons that call back into MedicineActivity. Ids are plain positions and hasStableIds
 * reports false. The fields sb, tList, ti, medData and medFreqData are scratch state overwritten
 * on every getGroupView call.
 */
package com.lormetor.getwellsoon.medicine;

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

public class MedicineListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<MedicineData> _listDataHeader; // list of medicines
    /**
     * Must hold a list for the mid of every header; getChild and getChildrenCount call get and
     * then use the result without a null check.
     */
    private HashMap<Integer, List<MedicineData>> _listDataChild;
    StringBuilder sb = null;
    List<MedicineFreqData> tList = null;
    Iterator ti = null;
    MedicineData medData = null;
    MedicineFreqData medFreqData = null;
    /**
     * End dates must be in this form (day, three-letter month, four-digit year) for the status
     * check to parse them.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

    public MedicineListAdapter (Context context, List<MedicineData> listDataHeader, HashMap<Integer, List<MedicineData>> listChildData){
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the child in two steps: header at the group position, then that header's mid as
        // the map key.
        return this._listDataChild.get((this._listDataHeader.get(groupPosition)).getMid()).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position doubles as its id; this is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Final so the click listeners below capture this row's record and group position.
        final MedicineData tData = (MedicineData) getChild(groupPosition, childPosition);
        // Reuses a recycled row when one is given; only a fresh row is inflated.
        if(convertView == null){
            LayoutInflater inf = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.medl_child, null);
        }

        ImageButton b1 = convertView.findViewById(R.id.medldelb);
        // Listeners are set again on each bind, so a recycled row acts on its current record and
        // not on the one it showed before.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the context is not a MedicineActivity, the click does nothing.
                if(_context instanceof MedicineActivity){
                    ((MedicineActivity)_context).MedDelB(tData, groupPosition);
                }
            }
        });

        ImageButton b11 = convertView.findViewById(R.id.medleditb);
        b11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit handler runs before setScreen, so the screen change sees the record
                // chosen for editing.
                if(_context instanceof MedicineActivity){
                    ((MedicineActivity)_context).MedEditB(tData, groupPosition);
                    ((MedicineActivity)_context).setScreen();
                }
            }
        });

        ImageButton b12 = convertView.findViewById(R.id.medllogsb);
        b12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_context instanceof MedicineActivity){
                    ((MedicineActivity)_context).MedLogsB(tData, groupPosition);
                }
            }
        });


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get((this._listDataHeader.get(groupPosition)).getMid()).size();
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
        // Stored in a field rather than a local; every group bind overwrites it.
        medData = (MedicineData)getGroup(groupPosition);
        if(convertView == null){
            LayoutInflater infi = (LayoutInflater)this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infi.inflate(R.layout.medl_parent, null);
        }

        View dividerV = convertView.findViewById(R.id.medldividerv);
        // Expanded and collapsed rows use different backgrounds, and the divider shows only when
        // collapsed.
        if(isExpanded){
            convertView.setBackgroundResource(R.drawable.listselected1);
            dividerV.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundResource(R.drawable.listunselected1);
            dividerV.setVisibility(View.VISIBLE);
        }

        TextView txtV = convertView.findViewById(R.id.medlmname);
        txtV.setText(medData.getMedName());

        // FromDate
        txtV = convertView.findViewById(R.id.medlfromdate);
        txtV.setText(medData.getStartDate());

        // ToDate
        txtV = convertView.findViewById(R.id.medltodate);
        txtV.setText(medData.getEndDate());

        txtV = convertView.findViewById(R.id.medldoseunitv);
        txtV.setText(medData.getMedUnitName());

        txtV = convertView.findViewById(R.id.medlmednotes);
        txtV.setText(medData.getNotes());

        // Checking Whether or Not Active
        txtV = convertView.findViewById(R.id.medlstatus);
        // Any value other than 1 goes down the status path; 1 hides and clears the label.
        if(medData.getIsActive() != 1){
            // Inactive with a past end date counts as completed
            if(medData.getEndDate() == null || medData.getEndDate().trim().length() <= 0) {
                txtV.setTextColor(ContextCompat.getColor(_context, R.color.clrred));
                txtV.setText("Not Active");
            } else {
                try{
                    Calendar edC = Calendar.getInstance();
                    Calendar currC = Calendar.getInstance();
                    // Parses the end date, then both calendars go through format and parse to drop
                    // the time of day, so the compare below is by calendar day.
                    edC.setTime(sdf.parse(medData.getEndDate()));
                    currC.setTime(sdf.parse(sdf.format(currC.getTime())));
                    edC.setTime(sdf.parse(sdf.format(edC.getTime())));
                    // Example: an end date of today gives compareTo 0, so an inactive record
                    // ending today shows "Completed"; an end date of tomorrow gives a negative
                    // result and shows "Not Active".
                    if(currC.compareTo(edC) >= 0) {
                        txtV.setTextColor(ContextCompat.getColor(_context, R.color.colorPrimaryO));
                        txtV.setText("Completed");
                    } else {
                        txtV.setTextColor(ContextCompat.getColor(_context, R.color.clrred));
                        txtV.setText("Not Active");
                    }

                }catch (Exception e){

                }

            }

            txtV.setVisibility(View.VISIBLE);
        } else {
            txtV.setVisibility(View.GONE);
            txtV.setText("");
        }

        if(medData.getIntakeFreq() != null && medData.getIntakeFreq().trim().length() > 0) {
            txtV = convertView.findViewById(R.id.medldosage);
            // Matches case-sensitively, unlike MedicineData.equals; "daily" or any other text that
            // is not "Weekly" drops to the Intervals branch.
            if (medData.getIntakeFreq().equals("Daily")) {
                sb = new StringBuilder();
                sb.append("");
                // Example: dailyFreq 2 with entries 08:00 and 20:00 at dose 1 gives "Daily 2
                // times" then "08:00 (1), 20:00 (1)" on the next line.
                sb.append("Daily " + medData.getDailyFreq() + " times\n");
                // Getting the list of Frequency
                tList = medData.getMedFreq();
                if (tList != null && tList.size() > 0) {
                    ti = tList.iterator();
                    int ctr = 0;
                    while (ti.hasNext()) {
                        medFreqData = (MedicineFreqData) ti.next();
                        // ctr only marks that an entry was already written, so the comma goes
                        // between entries and not before the first.
                        if (ctr > 0) {
                            sb.append(", ");
                        }
                        sb.append(medFreqData.getMtime() + " (" + medFreqData.getDose() + ")");
                        ctr = 1;
                    }

                    txtV.setText(sb.toString());
                } else {
                    txtV.setText("");
                }


            } else if (medData.getIntakeFreq().equals("Weekly")) {
                sb = new StringBuilder();
                sb.append("Weekly\n");
                // Getting the list of Frequency
                tList = medData.getMedFreq();
                // Entries for the same day have to be adjacent: a new line and day label start
                // whenever dow changes, so a day that reappears later gets a second line.
                if (tList != null) ti = tList.iterator();
                int ctr = 0;
                int dow = 0; // no day yet; days start with Sunday = 1
                while (tList != null && ti.hasNext()) {
                    medFreqData = (MedicineFreqData) ti.next();
                    if (dow == 0) {
                        dow = medFreqData.getDow();
                        sb.append(getDOWS(dow));
                    }

                    // Trace: Sun 08:00, Sun 20:00, Mon 09:00 gives "Sun: 08:00 (1), 20:00 (1)"
                    // then "Mon: 09:00 (1)"; a day's first time has no leading comma because the
                    // else branch writes it directly.
                    if (dow == medFreqData.getDow()) {
                        if (ctr > 0) {
                            sb.append(", ");
                        }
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
            } else {
                sb = new StringBuilder();
                sb.append("Intervals\n");
                if (medData.getMedFreq() != null) {
                    // Shows only the first entry, so a non-null list is expected to hold at least
                    // one; e.g. value "8" with unit 1 prints "Every 8 Hours".
                    medFreqData = medData.getMedFreq().get(0);
                    // repeat unit: 1 = hours, 2 = days, otherwise months
                    sb.append("Every " + medFreqData.getRepeatFreqv() + " "
                            + ((medFreqData.getRepeatUnit() == 1) ? "Hours" :
                            (medFreqData.getRepeatUnit() == 2) ? "Days" : "Months") + "\n");
                    sb.append(medFreqData.getMtime() + " (" + medFreqData.getDose() + ")");
                }
                txtV.setText(sb.toString());
            }
        } else {
            ((TextView) convertView.findViewById(R.id.medldosage)).setText("");
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Maps 1 to 7 onto "Sun: " through "Sat: "; any other value yields an empty prefix.
     */
    private String getDOWS(int dow){
        String retVal = "";
        switch (dow){
            case  1:
                retVal = "Sun: ";
                break;
            case  2:
                retVal = "Mon: ";
                break;
            case  3:
                retVal = "Tue: ";
                break;
            case  4:
                retVal = "Wed: ";
                break;
            case  5:
                retVal = "Thu: ";
                break;
            case  6:
                retVal = "Fri: ";
                break;
            case  7:
                retVal = "Sat: ";
                break;
        }

        return retVal;
    }

}
