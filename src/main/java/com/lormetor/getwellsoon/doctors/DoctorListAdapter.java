package com.lormetor.getwellsoon.doctors;

import android.content.Context;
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

/**
 * Adapter class to handle expandable list view - displays children doctors of a parent doctor group
 *
 */
public class DoctorListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<DoctorData> _listDataHeader; 			// Header titles
	// Child data in format of header title, child title
	private HashMap<Integer, List<DoctorData>> _listDataChild;
    private int listType = 1;	// 1 - General doctor list, 2 - doctor list to choose from
    private int[] tDs;	// List of existing doctor id
    private int tid =0;	// Treatment id

	public DoctorListAdapter(Context context, List<DoctorData> listDataHeader,
                             HashMap<Integer, List<DoctorData>> listChildData, int pListType, int[]pTDs,int pTid) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.listType = pListType;
        this.tDs = pTDs;
        this.tid = pTid;
	}

	/* -------------------------------------------------------------------------------------------------
	Function to get children object of the selected group (parent) object
	----------------------------------------------------------------------------------------------------*/
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition).getDid()).get(childPosititon);
	}

	/* -------------------------------------------------------------------------------------------------
	Function  Id of the selected child object
	----------------------------------------------------------------------------------------------------*/
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}


	/* -------------------------------------------------------------------------------------------------
	Function  Function that creates child view
	----------------------------------------------------------------------------------------------------*/
	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final DoctorData tData = (DoctorData) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.dl_child, null);
		}

		// Delete button
		ImageButton b1 = (ImageButton) convertView.findViewById(R.id.dldelb);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_context instanceof DoctorsActivity) {
					if (listType == 1) {
						((DoctorsActivity) _context).DelTDB(tData, groupPosition);
					} else {
						((DoctorsActivity) _context).DelMDB(tData, groupPosition);
					}
				}
			}
		});

		// Edit button
		b1 = (ImageButton) convertView.findViewById(R.id.dleditb);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_context instanceof DoctorsActivity) {
					if (listType == 1) {
						((DoctorsActivity) _context).EditTDB(tData, groupPosition);
					} else {
						((DoctorsActivity) _context).EditMDB(tData, groupPosition);
					}
				}
			}
		});

        // Select button (Displayed only in doctor list to choose, not in edit list)
        // Only the available list will display the button
        Button b0 = (Button) convertView.findViewById(R.id.dlselb);
        if ((listType ==2) && (tid >0)) {
            b0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tdF = 0;
                    for (int ii1 = 0; ii1 < tDs.length; ii1++) {
                        if (tDs[ii1] == (tData.getDid())) {
                            tdF = 1;    // Doctor already selected for this treatment
                            break;
                        }
                    }
                    if (_context instanceof DoctorsActivity) {
                        ((DoctorsActivity) _context).SelectDocForTreatment(tData, tdF);
                    }
                }
            });
        }
        else{   // Not to display the button
            b0.setVisibility(View.GONE);
        }
		return convertView;
	}

	/* -------------------------------------------------------------------------------------------------
	Function get no. of children present within a parent
	----------------------------------------------------------------------------------------------------*/
	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition).getDid()).size();
	}

	/* -------------------------------------------------------------------------------------------------
	Function that returns the selected object
	----------------------------------------------------------------------------------------------------*/
	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	/* -------------------------------------------------------------------------------------------------
	Function that returns no. of doctor groups (parents)
	----------------------------------------------------------------------------------------------------*/
	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	/* -------------------------------------------------------------------------------------------------
	Function that returns id of the selected doctor group(parent)
	----------------------------------------------------------------------------------------------------*/
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	/* -------------------------------------------------------------------------------------------------
	Function that function creates doctor parent view
	----------------------------------------------------------------------------------------------------*/
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		DoctorData tData = (DoctorData) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.dl_parent, null);
		}

		View dividerV = convertView.findViewById(R.id.dldividerv);

		// Set the color of the parent view to that of the view when selected and bottom divider view
		if (listType == 2) {
			if (isExpanded) {
				convertView.setBackgroundResource(R.color.mtlselected);
				dividerV.setVisibility(View.GONE);
			} else {
				convertView.setBackgroundResource(R.color.mtlnotselected);
				dividerV.setVisibility(View.VISIBLE);
			}
		} else {
			if (isExpanded) {
				convertView.setBackgroundResource(R.drawable.listselected1);
				dividerV.setVisibility(View.GONE);
			} else {
				convertView.setBackgroundResource(R.drawable.listunselected1);
				dividerV.setVisibility(View.VISIBLE);
			}
		}

		//Set doctor name
		TextView txtV = (TextView) convertView.findViewById(R.id.dldname);
		txtV.setText(tData.getDname());
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		TextView txtV1 = (TextView) convertView.findViewById(R.id.dlcreatedv);
		txtV1.setText(sdf.format(new Date(tData.getCreated())));

		TextView txtV2 = (TextView) convertView.findViewById(R.id.dlphonev);
		txtV2.setText(tData.getPhone());

		TextView txtV3 = (TextView) convertView.findViewById(R.id.dlfaxv);
		txtV3.setText(tData.getFax());

		TextView txtV4 = (TextView) convertView.findViewById(R.id.dladd1v);
		txtV4.setText(tData.getAdd1());

		TextView txtV5 = (TextView) convertView.findViewById(R.id.dladd2v);
		txtV5.setText(tData.getAdd2());

		TextView txtV6 = (TextView) convertView.findViewById(R.id.dlnotesv);
		txtV6.setText(tData.getNotes());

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
