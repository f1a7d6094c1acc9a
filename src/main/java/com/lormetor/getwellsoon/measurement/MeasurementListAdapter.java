package com.lormetor.getwellsoon.measurement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;

import java.util.HashMap;
import java.util.List;

// Adapter class to handle expandable list view - displays children measurements of a parent measurement type
public class MeasurementListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<MeasurementData> _listDataHeader; 			// Header titles
	// Child data in format of header title, child title
	private HashMap<Integer, List<MeasurementData>> _listDataChild;
    private int listType = 1;	// List type
    private MeasurementTypeData selectedMType;	// Selected measurement type


	public MeasurementListAdapter(Context context, List<MeasurementData> listDataHeader,
								  HashMap<Integer, List<MeasurementData>> listChildData, int pListType, MeasurementTypeData pSelectedMType) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.listType = pListType;
		this.selectedMType = pSelectedMType;
	}

	/* -------------------------------------------------------------------------------------------------
	Function to get children object of the selected group (parent) object
	----------------------------------------------------------------------------------------------------*/
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition).getMmid()).get(childPosititon);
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

		final MeasurementData tData = (MeasurementData) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.tmrvl_child, null);
		}

		// Delete button
		ImageButton b1 = (ImageButton) convertView.findViewById(R.id.tmrvldelb);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_context instanceof MeasurementsActivity) {
					((MeasurementsActivity) _context).DelTMRVB(tData, groupPosition);
				}
			}
		});
		// Edit button
		b1 = (ImageButton) convertView.findViewById(R.id.tmrvleditb);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_context instanceof MeasurementsActivity) {
					((MeasurementsActivity) _context).EditTMRVB(tData, groupPosition);
				}
			}
		});

		return convertView;
	}

	/* -------------------------------------------------------------------------------------------------
	Function get no. of children present within a parent
	----------------------------------------------------------------------------------------------------*/
	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition).getMmid()).size();
	}

	/* -------------------------------------------------------------------------------------------------
	Function that returns the selected object
	----------------------------------------------------------------------------------------------------*/
	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	/* -------------------------------------------------------------------------------------------------
	Function that returns no. of measurement groups (parents)
	----------------------------------------------------------------------------------------------------*/
	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	/* -------------------------------------------------------------------------------------------------
	Function that returns id of the selected measurement group(parent)
	----------------------------------------------------------------------------------------------------*/
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	/* -------------------------------------------------------------------------------------------------
	Function that function creates measurement parent view
	----------------------------------------------------------------------------------------------------*/
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		MeasurementData tData = (MeasurementData) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.tmrvl_parent, null);
		}

		View dividerV = convertView.findViewById(R.id.tmrvldividerv);

		if (isExpanded) {
			convertView.setBackgroundResource(R.drawable.listselected1);
			dividerV.setVisibility(View.GONE);
		} else {
			convertView.setBackgroundResource(R.drawable.listunselected1);
			dividerV.setVisibility(View.VISIBLE);
		}


		//Set date
		TextView txtV = (TextView) convertView.findViewById(R.id.tmrvdate);
		txtV.setText(tData.getMmDate());
		// Set time
		TextView txtV1 = (TextView) convertView.findViewById(R.id.tmrvtime);
		txtV1.setText(tData.getMmTime());
		// Set measurement value
		TextView txtV2 = (TextView) convertView.findViewById(R.id.tmrvval);
		// For the measurement type blood pressure, both value fields are to be displayed using "/"
		if(selectedMType.getTypeName().equalsIgnoreCase("Blood Pressure")) {
			txtV2.setText(tData.getVal1() + " / " + tData.getVal2() + " " + selectedMType.getTypeUnit());
		}
		else if(selectedMType.getTypeName().equalsIgnoreCase("Pain Level")){
			int pVal = Integer.valueOf(tData.getVal1());	// For pain level measurement, set the value based on the val1
			switch (pVal) {
				case 0:
					txtV2.setText("0 - No Pain");
					break;
				case 1:
					txtV2.setText("1 - Mild");
					break;
				case 2:
					txtV2.setText("2 - Moderate");
					break;
				case 3:
					txtV2.setText("3 - Severe");
					break;
				case 4:
					txtV2.setText("4 - Very Severe");
					break;
				case 5:
					txtV2.setText("5 - Worst");
					break;
				default:
					break;
			}
		}
		else {	// For the other measurement types
			txtV2.setText(tData.getVal1() + " " + selectedMType.getTypeUnit());
		}
		//    Set measurement notes
		TextView txtV3 = (TextView) convertView.findViewById(R.id.tmrvnotes);
		txtV3.setText(tData.getNotes());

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
