/*
 * Wraps the measurementtypes SQLite table, where each row holds a type name, a unit and an integer
 * auto flag under an autoincrement id. An instance works on a database handle that its caller
 * opens and passes in, and uses it to insert, delete, update and read rows. Reads turn each cursor
 * row into a MeasurementTypeData. The static schema string and column list are shared by table
 * creation and the queries, and one query also reads the measurements table.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.measurement.MeasurementTypeData;

import java.util.ArrayList;
import java.util.List;

public class MeasurementTypesTable {
	/**
	 * Only the one-argument constructor sets this handle, and every instance method uses it, so an
	 * object built with the empty constructor is good only for the static constants.
	 */
	private SQLiteDatabase GWSDBV;
	public static final String TABLE_NAME = "measurementtypes";
	public static final String PARENTKEY = "mmtid"; 
	public static final String COL_TYPENAME = "typename";
    public static final String COL_TYPEUNIT = "typeunit";
    public static final String COL_ISAUTO = "isauto";
	public static final String CREATE_SQL = 
			"create table "+TABLE_NAME +						
			" (" +PARENTKEY+ " integer primary key autoincrement, "	+
			COL_TYPENAME+ " text, " + 
            COL_TYPEUNIT+ " text, " +
            COL_ISAUTO + " integer);";

	public static final String[] ALL_COLS =
		{
			PARENTKEY,
			COL_TYPENAME,
            COL_TYPEUNIT,
            COL_ISAUTO
		};
	
	public MeasurementTypesTable(){
		
	}
	
	public MeasurementTypesTable(SQLiteDatabase pGWSDB){
		GWSDBV=pGWSDB;
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public long Insert(String pname, String punit, int pisAuto)	{		
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_TYPENAME, pname);
        initialValues.put(COL_TYPEUNIT, punit);
        initialValues.put(COL_ISAUTO, pisAuto);

		return GWSDBV.insert(TABLE_NAME, null, initialValues);
	}
	
    public boolean DeleteRow(long rowId) {
        // delete reports how many rows it removed, so an id with no row gives false.
        return GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0;
    }

    public boolean DeleteAll() {
        // Gives false when the table was already empty.
        return GWSDBV.delete(TABLE_NAME, null, null) != 0 ;
    }

    /**
     * Returns null rather than an empty list when the table has no rows, so callers must check for
     * null.
     */
    public List<MeasurementTypeData> GetAllRows() {
            List<MeasurementTypeData> tList = null;
            String where = null;
            Cursor c =
                    GWSDBV.query(true, TABLE_NAME, ALL_COLS,
                            where, null, null, null, null, null);
            if (c != null) {
                MeasurementTypeData tData;
                // The first row is read before the first move to the next row, so the count check
                // must come first to keep an empty cursor from being read.
                c.moveToFirst();
                if (c.getCount() > 0) {
                    tList = new ArrayList<MeasurementTypeData>();
                    do {
                        tData = new MeasurementTypeData(0,c.getInt(c.getColumnIndex(PARENTKEY)),
                                c.getString(c.getColumnIndex(COL_TYPENAME)),
                                c.getString(c.getColumnIndex(COL_TYPEUNIT)),
                                c.getInt(c.getColumnIndex(COL_ISAUTO)));
                        tList.add(tData);
                    } while (c.moveToNext());
                }
                c.close();
            }
            return tList;
        }

    // Measurement types not yet used by any measurement of the given treatment
    public List<MeasurementTypeData> GetAllRowsForTreatment(long tid) {
        List<MeasurementTypeData> tList = null;

        // Keeps types whose id never appears as typeid in a measurements row with this tid. For
        // example, with types 1, 2 and 3 and treatment 5 having measurements only of type 2, the
        // result holds types 1 and 3. If every type is used, the result is null.
        String rQuery = "SELECT "+
                PARENTKEY+","+
                COL_TYPENAME+","+
                COL_TYPEUNIT+","+
                COL_ISAUTO+
                " FROM "+TABLE_NAME+
                " WHERE "+
                PARENTKEY +
                " NOT IN (SELECT DISTINCT typeid FROM measurements"+
                " WHERE tid = " + tid +")";
        Cursor c = GWSDBV.rawQuery(rQuery, null);

        if (c != null) {
            MeasurementTypeData tData;
            c.moveToFirst();
            if (c.getCount() > 0) {
                tList = new ArrayList<MeasurementTypeData>();
                do {
                    tData = new MeasurementTypeData(0,c.getInt(c.getColumnIndex(PARENTKEY)),
                            c.getString(c.getColumnIndex(COL_TYPENAME)),
                            c.getString(c.getColumnIndex(COL_TYPEUNIT)),
                            c.getInt(c.getColumnIndex(COL_ISAUTO)));
                    tList.add(tData);
                } while (c.moveToNext());
            }
        }
        return tList;
    }



    public MeasurementTypeData GetRow(long rowId) {
            MeasurementTypeData tData = null;
            String where = PARENTKEY + " = " + rowId;
            Cursor c =
                    GWSDBV.query(true, TABLE_NAME, ALL_COLS,
                            where, null, null, null, null, null);
            if (c != null) {
                // Returns null when no row has this id.
                if (c.moveToFirst()) tData = new MeasurementTypeData(0,c.getInt(c.getColumnIndex(PARENTKEY)),
                        c.getString(c.getColumnIndex(COL_TYPENAME)),
                        c.getString(c.getColumnIndex(COL_TYPEUNIT)),
                        c.getInt(c.getColumnIndex(COL_ISAUTO)));
                c.close();
            }
            return tData;
        }

    /**
     * Only the name and unit change, and the auto flag keeps its stored value. Gives false when no
     * row matches the id.
     */
    public boolean UpdateRow(long rowId, String pname,String punit) {
        String where = PARENTKEY + " = ?";
        String[] whereArgs = {String.valueOf(rowId)};

        ContentValues newValues = new ContentValues();
        newValues.put(COL_TYPENAME, pname);
        newValues.put(COL_TYPEUNIT, punit);

        return GWSDBV.update(TABLE_NAME, newValues, where, whereArgs) != 0;
    }
}
