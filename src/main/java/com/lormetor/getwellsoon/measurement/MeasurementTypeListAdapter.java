/*
 * Supplies an ExpandableListView with measurement types. Group rows come from a list, and each
 * group's children come from a map keyed by that group's mtid. listType picks between a management
 * list (1) and a pick list (2). In the management list, child rows show delete and edit buttons,
 * plus a play button when isAuto is 1. In the pick list, child rows show only a select button.
 * Button clicks are passed to the hosting MeasurementsActivity by casting the stored context.
 * Group rows are styled by their expanded state and get an icon matched on the type name.
 */
package com.lormetor.getwellsoon.measurement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter class to handle expandable list view - displays children measurement of a parent measurement type
 *
 */

public class MeasurementTypeListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used both to get the layout inflater and as the target of every button callback, so in
	 * practice it must be a MeasurementsActivity.
	 */
	private Context _context;
	/**
	 * Group positions index this list directly, and getGroupCount returns its size.
	 */
	private List<MeasurementTypeData> _listDataHeader; 			// Header titles
	// Child data in format of header title, child title
	private HashMap<Integer, List<MeasurementTypeData>> _listDataChild;
    /**
     * Any value other than 1 or 2 hides every child button, since delete, edit and play need 1 and
     * select needs 2. The group row then gets the drawable styling used for list 1.
     */
    private int listType = 1;	// 1 - General measurement type list, 2 - measurement type list to choose from
    private int[] tDs;	// List of existing ids

	/**
	 * The list and map are held by reference, so later changes by the caller are seen by the next
	 * call of these methods.
	 */
	public MeasurementTypeListAdapter(Context context, List<MeasurementTypeData> listDataHeader,
									  HashMap<Integer, List<MeasurementTypeData>> listChildData, int pListType, int[]pTDs) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.listType = pListType;
        this.tDs = pTDs;
	}

	/* -------------------------------------------------------------------------------------------------
	Function to get children object of the selected group (parent) object
	----------------------------------------------------------------------------------------------------*/
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// The child list is looked up by the group's mtid, not by its position. Every group's mtid
		// must therefore have a map entry, or get returns null and this call throws.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition).getMtid()).get(childPosititon);
	}

	/* -------------------------------------------------------------------------------------------------
	Function  Id of the selected child object
	----------------------------------------------------------------------------------------------------*/
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Position within the group is used as the id, so ids repeat across groups, which matches
		// hasStableIds returning false.
		return childPosition;
	}


	/* -------------------------------------------------------------------------------------------------
	Function  Function that creates child view
	----------------------------------------------------------------------------------------------------*/
	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final MeasurementTypeData tData = (MeasurementTypeData) getChild(groupPosition, childPosition);
		// A recycled row is reused as-is. Delete, edit and select are only ever hidden, never
		// shown again; that holds because listType is fixed for the adapter's lifetime.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.tmrl_child, null);
		}

		// Delete button
		ImageButton b1 = (ImageButton) convertView.findViewById(R.id.tmrldelb);
		// In list 1, a click passes this type and its group position to DelTMRB.
		if (listType == 1 ) {
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MeasurementsActivity) _context).DelTMRB(tData, groupPosition);
				}
			});
		}
		else{
            // Hidden in every list except list 1.
            b1.setVisibility(View.GONE);
        }
		// Edit button
		b1 = (ImageButton) convertView.findViewById(R.id.tmrleditb);
		// Same rule as delete; the click goes to EditTMRB with the type and group position.
		if (listType == 1 ) {
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				if (_context instanceof MeasurementsActivity) {
					((MeasurementsActivity) _context).EditTMRB(tData, groupPosition);
							}
						}
					});
		}
		else{
            b1.setVisibility(View.GONE);
        }
		// Play button - For auto measurement (Logged by tracker)
		b1 = (ImageButton) convertView.findViewById(R.id.tmrlplayb);
		if (listType == 1 ) {
			// Only types whose isAuto equals 1 get the play action, and a null child skips it.
			if (tData != null && tData.getIsAuto() == 1) {
				// Set to VISIBLE here because a recycled row may come from a type with isAuto not
				// 1, where it was hidden.
				b1.setVisibility(View.VISIBLE);
				b1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_context instanceof MeasurementsActivity) {
							((MeasurementsActivity) _context).PlayTMRB(tData, groupPosition);
						}
					}
				});
			}
			else{
				// Hidden for types with isAuto not equal to 1 in list 1.
				b1.setVisibility(View.GONE);
			}
		}
		else{
            b1.setVisibility(View.GONE);
        }

        // Select button
        Button b0 = (Button) convertView.findViewById(R.id.tmrlselb);

        // Only the pick list offers selection; a click hands the whole type object to
        // SelectMeasurementTypeForTreatment.
        if (listType == 2) {
            b0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        ((MeasurementsActivity) _context).SelectMeasurementTypeForTreatment(tData);
                	}
            	});
        }
		else{
			// The select button is hidden in every list except list 2.
			b0.setVisibility(View.GONE);
		}

		return convertView;
	}

	/* -------------------------------------------------------------------------------------------------
	Function get no. of children present within a parent
	----------------------------------------------------------------------------------------------------*/
	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition).getMtid()).size();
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
	Function that creates measurement type parent view
	----------------------------------------------------------------------------------------------------*/
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// The group object is a MeasurementTypeData taken straight from the header list at this
		// position.
		MeasurementTypeData tData = (MeasurementTypeData) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.tmrl_parent, null);
		}

		View dividerV = convertView.findViewById(R.id.tmrldividerv);

		// Set the color of the parent view to that of the view when selected and bottom divider view
		if (listType ==2) {
            // List 2 uses colour resources: an expanded group gets the selected colour and hides
            // its bottom divider, and a collapsed one shows it.
            if (isExpanded) {
                convertView.setBackgroundResource(R.color.mtlselected);
                dividerV.setVisibility(View.GONE);
            } else {
                convertView.setBackgroundResource(R.color.mtlnotselected);
                dividerV.setVisibility(View.VISIBLE);
            }
        }
		else {
			// Lists other than 2 use drawable backgrounds, with the same divider rule tied to the
			// expanded state.
			if (isExpanded) {
				convertView.setBackgroundResource(R.drawable.listselected1);
				dividerV.setVisibility(View.GONE);
			} else {
				convertView.setBackgroundResource(R.drawable.listunselected1);
				dividerV.setVisibility(View.VISIBLE);
			}
		}
		//Set measurement type name
		TextView txtV = (TextView) convertView.findViewById(R.id.mrname);
		// The type name must be non-null, since the icon matching below calls equalsIgnoreCase on
		// it.
		txtV.setText(tData.getTypeName());
		//Set measurement type unit
		TextView txtV1 = (TextView) convertView.findViewById(R.id.mrunit);
		txtV1.setText(tData.getTypeUnit());

		// Set measurement type icon
		 ImageView micon = (ImageView) convertView.findViewById(R.id.mlmeasurementicon);
		// The icon is picked by a case-insensitive name match, e.g. "blood pressure" matches the
		// "Blood Pressure" branch and gets ic_blood_pressure. A name with no match leaves the icon
		// unchanged: the layout default on a fresh row, or the previous type's icon on a recycled
		// one.
		if(tData.getTypeName().equalsIgnoreCase("Walking") ) {
            micon.setImageResource(R.drawable.ic_walk);
        }
		else if(tData.getTypeName().equalsIgnoreCase ("Running")) {
            micon.setImageResource(R.drawable.ic_running);
        }
		else if(tData.getTypeName().equalsIgnoreCase("Cycling") ) {
            micon.setImageResource(R.drawable.ic_cycling);
        }
		else if(tData.getTypeName().equalsIgnoreCase("Swimming") ) {
            micon.setImageResource(R.drawable.ic_swimming);
        }
        else if(tData.getTypeName().equalsIgnoreCase("Exercise") ) {
            micon.setImageResource(R.drawable.ic_exercise);
        }
		else if(tData.getTypeName().equalsIgnoreCase("Blood Glucose") ) {
            micon.setImageResource(R.drawable.ic_blood_glucose);
        }
		else if(tData.getTypeName().equalsIgnoreCase("Blood Pressure") ) {
            micon.setImageResource(R.drawable.ic_blood_pressure);
        }
		else if(tData.getTypeName().equalsIgnoreCase("Pulse") ) {
            micon.setImageResource(R.drawable.ic_pulse);
        }
		else if(tData.getTypeName().equalsIgnoreCase("Temperature") ) {
            micon.setImageResource(R.drawable.ic_temperature);
        }
		else if(tData.getTypeName().equalsIgnoreCase("Weight") ) {
            micon.setImageResource(R.drawable.ic_weight);
        }
        else if(tData.getTypeName().equalsIgnoreCase("Pain Level") ) {
            micon.setImageResource(R.drawable.ic_pain);
        }
        else if(tData.getTypeName().equalsIgnoreCase("Steps") ) {
            micon.setImageResource(R.drawable.ic_steps);
        }
        else if(tData.getTypeName().equalsIgnoreCase("Miscellaneous") ) {
            micon.setImageResource(R.drawable.ic_misc);
        }
		// The row is returned with its background, divider, name, unit and, when matched, its icon
		// set.
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// False because both group and child ids are plain positions, which shift when the data
		// changes.
		return false;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets clicks on child rows reach the list view's child-click handling, as
		// well as the buttons.
		return true;
	}

}
