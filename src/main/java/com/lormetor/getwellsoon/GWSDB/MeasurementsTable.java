package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.measurement.MeasurementData;
import com.lormetor.getwellsoon.measurement.MeasurementTypeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the measurements table. Ids and time bounds are concatenated straight into the
 * SQL text, and every query method needs an open database from the second constructor.
 */
public class MeasurementsTable {

    /**
     * Stays null when the no-argument constructor is used, so every insert, query, update or
     * delete then throws NullPointerException.
     */
    private SQLiteDatabase GWSDBV;

    // table name
    public static final String TABLE_NAME = "measurements";

    // parent key
    public static final String PARENTKEY = "mmid";

    // columns for the table
    public static final String COL_TID = "tid";
    public static final String COL_TYPEID = "typeid";
    public static final String COL_VALUE1 = "value1";
    public static final String COL_VALUE2 = "value2";
    public static final String COL_VALUE3 = "value3";
    public static final String COL_NOTES = "notes";
    public static final String COL_MHOUR = "mhour"; // integer of the hour for the measurement
    public static final String COL_MDATE = "mdate";
    public static final String COL_MTIME = "mtime";
    /**
     * Range filters and every ORDER BY use this column, and CREATE_IDX1 indexes it.
     */
    public static final String COL_MDATETIME = "mdatetime";

    // create sql
    public static final String CREATE_SQL = "create table "+TABLE_NAME+" ("+PARENTKEY+" integer primary key autoincrement, "
                                            +COL_TID+" integer, "
                                            +COL_TYPEID+" integer, "
                                            +COL_VALUE1+" integer, "
                                            +COL_VALUE2+" integer, "
                                            +COL_VALUE3+" integer, "
                                            +COL_NOTES+" text, "
                                            +COL_MHOUR+" integer, "
                                            +COL_MDATE+" text, "
                                            +COL_MTIME+" text, "
                                            +COL_MDATETIME+" integer, "
                                            +"foreign key ("+COL_TID+") references treatments (tid), "
                                            +"foreign key ("+COL_TYPEID+") references measurementtypes (mmtid) "
                                            +");";

    // create sql - indexes
    public static final String CREATE_IDX1 = "create index "+TABLE_NAME+"_idx1 ON "+TABLE_NAME+" (mdatetime);";

    // columns list for this table
    public static final String[] ALL_COLS = new String[]{PARENTKEY, COL_TID, COL_TYPEID, COL_VALUE1, COL_VALUE2, COL_VALUE3, COL_NOTES, COL_MHOUR, COL_MDATE, COL_MTIME, COL_MDATETIME};

    // constructor
    public MeasurementsTable() {
    }

    // constructor to set DB value
    public MeasurementsTable(SQLiteDatabase pGWSDB) {
        GWSDBV = pGWSDB;
    }

    // insert data into table
    public long Insert(MeasurementData tData) {
        // The key column is left out, so autoincrement assigns it. The value returned is the new
        // row id, or -1 if the insert fails.
        ContentValues initialValues = new ContentValues();

        initialValues.put(COL_TID, tData.getTid());
        initialValues.put(COL_TYPEID, tData.getMtid());
        initialValues.put(COL_VALUE1, tData.getVal1());
        initialValues.put(COL_VALUE2, tData.getVal2());
        initialValues.put(COL_VALUE3, tData.getVal3());
        initialValues.put(COL_NOTES, tData.getNotes());
        initialValues.put(COL_MHOUR, tData.getMmHour());
        initialValues.put(COL_MDATE, tData.getMmDate());
        initialValues.put(COL_MTIME, tData.getMmTime());
        initialValues.put(COL_MDATETIME, tData.getDatetime());

        return GWSDBV.insert(TABLE_NAME, null, initialValues);
    }


    // delete a particular row
    public boolean DeleteRow(long rowId) {
        // Returns true when at least one row matched the id.
        String where = PARENTKEY + " = " +rowId;
        return GWSDBV.delete(TABLE_NAME, where, null) != 0;
    }


    // delete all rows for a particular measurement type and treatment
    public boolean DeleteAllMTypesForTreatment(long tId, long mtId) {
        String where = COL_TID + " = " + tId + " AND " + COL_TYPEID + " = " + mtId;
        return GWSDBV.delete(TABLE_NAME, where, null) != 0;
    }

    // delete all rows
    public boolean DeleteAll() {
        // A null where clause removes every row. The result is false when the table was already
        // empty.
        return GWSDBV.delete(TABLE_NAME, null, null) != 0;
    }


    // retrieves all rows
    public Cursor GetAllRows() {
        String where = null;
        // DISTINCT is applied over all columns, but the key makes every row unique anyway.
        // Positioning on the first row lets the caller read it at once. On an empty table the
        // cursor stays before the first row. The caller owns the cursor and must close it.
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // retrieves a particular row
    public Cursor GetRow(long rowId) {
        String where = PARENTKEY + " = " +rowId;
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // get list of measurement items that have value added while this treatment
    public List<MeasurementTypeData> GetMeasurementTypesForTreatment(int tid) {

        List<MeasurementTypeData> tList = null;
        // DISTINCT over the type columns lists each measurement type once, however many readings
        // it has for this treatment. Example: 40 readings of one type give a single entry.
        String rQuery = "SELECT DISTINCT "+COL_TYPEID
                +",typename"
                +",typeunit"
                +",isauto"
                +" FROM measurementtypes,"+TABLE_NAME
                +" WHERE measurementtypes.mmtid="+TABLE_NAME+"."+COL_TYPEID
                +" AND "+COL_TID+"="+tid;

        // Returns null, not an empty list, when the treatment has no readings.
        Cursor c = GWSDBV.rawQuery(rQuery, null);

        // check if something retrieved
        if (c != null) {
            c.moveToFirst();

            // if so, then go thru the rows of data in the cursor
            if (c.getCount() > 0) {

                // instantiate the object list
                tList = new ArrayList<>();

                do {
                    // instantiate a item data
                    MeasurementTypeData tData = new MeasurementTypeData(tid
                                                                        , c.getInt(c.getColumnIndex(COL_TYPEID))
                                                                        , c.getString(c.getColumnIndex("typename"))
                                                                        , c.getString(c.getColumnIndex("typeunit"))
                                                                        , c.getInt(c.getColumnIndex("isauto")));

                    // insert into the list
                    tList.add(tData);

                }while(c.moveToNext());

            }
            c.close();
        }

        // return the list
        return tList;
    }


    // get list of value readings for a particular measurement item and treatment
    public List<MeasurementData> GetMeasurementTypeValuesForTreatment(int tid, int mtid) {

        List<MeasurementData> tList = null;

        // Newest readings come first because of the descending mdatetime order.
        String where = COL_TID + " = " + tid + " AND "+ COL_TYPEID +" = "+ mtid;
        final String ORDER_BY = COL_MDATETIME +" DESC";
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, ORDER_BY, null);

        // check if something retrieved
        if (c != null) {
            c.moveToFirst();

            // if so, then go thru the rows of data in the cursor
            if (c.getCount() > 0) {

                // instantiate the object list
                tList = new ArrayList<MeasurementData>();

                do {
                    // instantiate a item data
                    MeasurementData tData = new MeasurementData(c.getInt(c.getColumnIndex(PARENTKEY)), tid, mtid,
                            c.getString(c.getColumnIndex(COL_VALUE1)),
                            c.getString(c.getColumnIndex(COL_VALUE2)),
                            c.getString(c.getColumnIndex(COL_VALUE3)),
                            c.getString(c.getColumnIndex(COL_NOTES)),
                            c.getString(c.getColumnIndex(COL_MHOUR)),
                            c.getString(c.getColumnIndex(COL_MDATE)),
                            c.getString(c.getColumnIndex(COL_MTIME)),
                            c.getLong(c.getColumnIndex(COL_MDATETIME)));

                    // insert into the list
                    tList.add(tData);

                }while(c.moveToNext());

            }
            c.close();
        }

        // return the list
        return tList;

    }


    // get count of value readings added for a particular measurement item and treatment
    public int GetMeasurementTypeValuesCountForTreatment(int tid, int mtid) {

        int retVal = 0;
        // COUNT(*) always yields exactly one row, so reading column 0 after moveToFirst is valid.
        // No matching readings gives 0.
        String rQuery = "SELECT COUNT(*) FROM "+TABLE_NAME+" WHERE "+COL_TID+" = "+tid+" AND "+COL_TYPEID+" = "+mtid;

        Cursor c = GWSDBV.rawQuery(rQuery, null);

        // check if something retrieved
        if (c != null) {
            c.moveToFirst();

            // return count
            retVal = c.getInt(0);
            c.close();
        }

        return retVal;
    }


    // get list of value readings for a particular measurement item and treatment
    public List<MeasurementData> GetMeasurementTypeValuesForTreatment(int tid, int mtid, long pStart, long pEnd) {

        List<MeasurementData> tList = null;

        // Both bounds are inclusive, so a reading exactly at pStart or at pEnd is returned.
        String where = COL_TID + " = " + tid + " AND "+ COL_TYPEID +" = "+ mtid + " AND "+ COL_MDATETIME+" >= "+pStart + " AND "+COL_MDATETIME+" <= "+pEnd;
        final String ORDER_BY = COL_MDATETIME +" DESC";
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, ORDER_BY, null);

        // check if something retrieved
        if (c != null) {
            c.moveToFirst();

            // if so, then go thru the rows of data in the cursor
            if (c.getCount() > 0) {

                // instantiate the object list
                tList = new ArrayList<MeasurementData>();

                do {
                    // instantiate a item data
                    MeasurementData tData = new MeasurementData(c.getInt(c.getColumnIndex(PARENTKEY)), tid, mtid,
                            c.getString(c.getColumnIndex(COL_VALUE1)),
                            c.getString(c.getColumnIndex(COL_VALUE2)),
                            c.getString(c.getColumnIndex(COL_VALUE3)),
                            c.getString(c.getColumnIndex(COL_NOTES)),
                            c.getString(c.getColumnIndex(COL_MHOUR)),
                            c.getString(c.getColumnIndex(COL_MDATE)),
                            c.getString(c.getColumnIndex(COL_MTIME)),
                            c.getLong(c.getColumnIndex(COL_MDATETIME)));

                    // insert into the list
                    tList.add(tData);

                }while(c.moveToNext());

            }
        }

        // return the list
        return tList;

    }




    // get weekly measurement stats for graphing - for a particular measurement item and treatment. each graph value aggregates all the entries for a day
    public List<MeasurementData> GetDataForGraphWeekly (int tid, int mtid, String mUnit, long pStart, long pEnd) {

        List<MeasurementData> tList = null;

        String where = COL_TID + " = " + tid + " AND "+ COL_TYPEID +" = "+ mtid + " AND "+ COL_MDATETIME+" >= "+pStart + " AND "+COL_MDATETIME+" <= "+pEnd;

        // define columns to query for
        String[] WG_COLS;
        // Units "steps" or "mins" (any letter case) are summed per bucket. Any other unit,
        // including null or blank, is averaged. Example: readings of 3000 and 4500 on one day give
        // 7500 when summed and 3750 when averaged.
        if (mUnit!=null && mUnit.trim().length()>0) {
            // if measurement unit is either in steps or mins, then we use sum to add up all the steps or sum measurements
            if (mUnit.equalsIgnoreCase("steps") || mUnit.equalsIgnoreCase("mins"))
                WG_COLS = new String[]{PARENTKEY, "SUM("+ COL_VALUE1+")", COL_MDATE};
            else
                WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", COL_MDATE};
        }
        else
            WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", COL_MDATE};

        // Grouping by mdate gives one row per date. The key column and the mdatetime used for
        // ordering come from one of the rows in each group, not from a fixed one.
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, WG_COLS, where, null, COL_MDATE, null, COL_MDATETIME, null);

        // check if something retrieved
        if (c != null) {
            c.moveToFirst();

            // if so, then go thru the rows of data in the cursor
            if (c.getCount() > 0) {

                // instantiate the object list
                tList = new ArrayList<MeasurementData>();

                do {
                    // instantiate a item data
                    MeasurementData tData = new MeasurementData(c.getInt(0), 0, 0,
                            String.valueOf(c.getDouble(1)), "", "", "", "", c.getString(2), "", 0);

                    // insert into the list
                    tList.add(tData);

                }while(c.moveToNext());

            }
        }

        // return the list
        return tList;

    }


    // get weekly measurement stats for graphing - for a particular measurement item and treatment. each graph value aggregates all the entries for a day --- 2 lines in the graph
    public List<MeasurementData> GetDataForGraphWeekly2 (int tid, int mtid, String mUnit, long pStart, long pEnd) {

        List<MeasurementData> tList = null;

        String where = COL_TID + " = " + tid + " AND "+ COL_TYPEID +" = "+ mtid + " AND "+ COL_MDATETIME+" >= "+pStart + " AND "+COL_MDATETIME+" <= "+pEnd;

        // define columns to query for
        String[] WG_COLS;
        // Same unit rule as the single-line query, applied to both value1 and value2 so the two
        // lines use the same kind of aggregate.
        if (mUnit!=null && mUnit.trim().length()>0) {
            // if measurement unit is either in steps or mins, then we use sum to add up all the steps or sum measurements
            if (mUnit.equalsIgnoreCase("steps") || mUnit.equalsIgnoreCase("mins"))
                WG_COLS = new String[]{PARENTKEY, "SUM("+ COL_VALUE1+")", "SUM("+COL_VALUE2+")", COL_MDATE};
            else
                WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", "AVG("+COL_VALUE2+")", COL_MDATE};
        }
        else
            WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", "AVG("+COL_VALUE2+")", COL_MDATE};

        Cursor c = 	GWSDBV.query(true, TABLE_NAME, WG_COLS, where, null, COL_MDATE, null, COL_MDATETIME, null);

        // check if something retrieved
        if (c != null) {
            c.moveToFirst();

            // if so, then go thru the rows of data in the cursor
            if (c.getCount() > 0) {

                // instantiate the object list
                tList = new ArrayList<MeasurementData>();

                do {
                    // instantiate a item data
                    MeasurementData tData = new MeasurementData(c.getInt(0), 0, 0,
                                                                String.valueOf(c.getDouble(1)), String.valueOf(c.getDouble(2)), "", "", "", c.getString(3), "", 0);

                    // insert into the list
                    tList.add(tData);

                }while(c.moveToNext());

            }
        }

        // return the list
        return tList;

    }


    // get monthly measurement stats for graphing - for a particular measurement item and treatment
    public List<MeasurementData> GetDataForGraphMonthly (int tid, int mtid, String mUnit, long pStart, long pEnd) {

        List<MeasurementData> tList = null;

        String where = COL_TID + " = " + tid + " AND "+ COL_TYPEID +" = "+ mtid + " AND "+ COL_MDATETIME+" >= "+pStart + " AND "+COL_MDATETIME+" <= "+pEnd;

        // define columns to query for
        String[] WG_COLS;
        if (mUnit!=null && mUnit.trim().length()>0) {
            // if measurement unit is either in steps or mins, then we use sum to add up all the steps or sum measurements
            if (mUnit.equalsIgnoreCase("steps") || mUnit.equalsIgnoreCase("mins"))
                WG_COLS = new String[]{PARENTKEY, "SUM("+ COL_VALUE1+")", COL_MDATE};
            else
                WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", COL_MDATE};
        }
        else
            WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", COL_MDATE};

        // The grouping is the same per-day grouping as the weekly query. Only the pStart to pEnd
        // span given by the caller differs.
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, WG_COLS, where, null, COL_MDATE, null, COL_MDATETIME, null);

        // check if something retrieved
        if (c != null) {
            c.moveToFirst();

            // if so, then go thru the rows of data in the cursor
            if (c.getCount() > 0) {

                // instantiate the object list
                tList = new ArrayList<>();

                do {
                    // instantiate a item data
                    MeasurementData tData = new MeasurementData(c.getInt(0), 0, 0,
                                                                String.valueOf(c.getDouble(1)), "", "", "", "", c.getString(2), "", 0);

                    // insert into the list
                    tList.add(tData);

                }while(c.moveToNext());

            }
        }

        // return the list
        return tList;

    }


    // get monthly measurement stats for graphing - for a particular measurement item and treatment --- 2 lines in the graph
    public List<MeasurementData> GetDataForGraphMonthly2 (int tid, int mtid, String mUnit, long pStart, long pEnd) {

        List<MeasurementData> tList = null;

        String where = COL_TID + " = " + tid + " AND "+ COL_TYPEID +" = "+ mtid + " AND "+ COL_MDATETIME+" >= "+pStart + " AND "+COL_MDATETIME+" <= "+pEnd;

        // define columns to query for
        String[] WG_COLS;
        if (mUnit!=null && mUnit.trim().length()>0) {
            // if measurement unit is either in steps or mins, then we use sum to add up all the steps or sum measurements
            if (mUnit.equalsIgnoreCase("steps") || mUnit.equalsIgnoreCase("mins"))
                WG_COLS = new String[]{PARENTKEY, "SUM("+ COL_VALUE1+")", "SUM("+COL_VALUE2+")", COL_MDATE};
            else
                WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", "AVG("+COL_VALUE2+")", COL_MDATE};
        }
        else
            WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", "AVG("+COL_VALUE2+")", COL_MDATE};

        // The grouping is the same per-day grouping as the two-line weekly query. Only the span
        // set by pStart and pEnd differs.
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, WG_COLS, where, null, COL_MDATE, null, COL_MDATETIME, null);

        // check if something retrieved
        if (c != null) {
            c.moveToFirst();

            // if so, then go thru the rows of data in the cursor
            if (c.getCount() > 0) {

                // instantiate the object list
                tList = new ArrayList<>();

                do {
                    // instantiate a item data
                    MeasurementData tData = new MeasurementData(c.getInt(0), 0, 0,
                                                                String.valueOf(c.getDouble(1)), String.valueOf(c.getDouble(2)), "", "", "", c.getString(3), "", 0);

                    // insert into the list
                    tList.add(tData);

                }while(c.moveToNext());

            }
        }

        // return the list
        return tList;

    }


    // get daily measurement stats for graphing - for a particular measurement item and treatment
    public List<MeasurementData> GetDataForGraphDaily (int tid, int mtid, String mUnit, long pStart, long pEnd) {

        List<MeasurementData> tList = null;

        String where = COL_TID + " = " + tid + " AND "+ COL_TYPEID +" = "+ mtid + " AND "+ COL_MDATETIME+" >= "+pStart + " AND "+COL_MDATETIME+" <= "+pEnd;

        // define columns to query for
        String[] WG_COLS;
        if (mUnit!=null && mUnit.trim().length()>0) {
            // if measurement unit is either in steps or mins, then we use sum to add up all the steps or sum measurements
            if (mUnit.equalsIgnoreCase("steps") || mUnit.equalsIgnoreCase("mins"))
                WG_COLS = new String[]{PARENTKEY, "SUM("+ COL_VALUE1+")", COL_MHOUR};
            else
                WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", COL_MHOUR};
        }
        else
            WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", COL_MHOUR};

        // Grouping by date and hour keeps the same hour on different days apart. Example: 8
        // o'clock readings on two dates give two rows.
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, WG_COLS, where, null, COL_MDATE + ", " + COL_MHOUR, null, COL_MDATETIME, null);

        // check if something retrieved
        if (c != null) {
            c.moveToFirst();

            // if so, then go thru the rows of data in the cursor
            if (c.getCount() > 0) {

                // instantiate the object list
                tList = new ArrayList<>();

                do {
                    // instantiate a item data
                    MeasurementData tData = new MeasurementData(c.getInt(0), 0, 0,
                                                                String.valueOf(c.getDouble(1)), "", "", "", "", c.getString(2), "", 0);

                    // insert into the list
                    tList.add(tData);

                }while(c.moveToNext());

            }
        }

        // return the list
        return tList;

    }


    // get daily measurement stats for graphing - for a particular measurement item and treatment --- 2 lines in the graph
    public List<MeasurementData> GetDataForGraphDaily2 (int tid, int mtid, String mUnit, long pStart, long pEnd) {

        List<MeasurementData> tList = null;

        String where = COL_TID + " = " + tid + " AND "+ COL_TYPEID +" = "+ mtid + " AND "+ COL_MDATETIME+" >= "+pStart + " AND "+COL_MDATETIME+" <= "+pEnd;

        // define columns to query for
        String[] WG_COLS;
        if (mUnit!=null && mUnit.trim().length()>0) {
            // if measurement unit is either in steps or mins, then we use sum to add up all the steps or sum measurements
            if (mUnit.equalsIgnoreCase("steps") || mUnit.equalsIgnoreCase("mins"))
                WG_COLS = new String[]{PARENTKEY, "SUM("+ COL_VALUE1+")", "SUM("+COL_VALUE2+")", COL_MHOUR};
            else
                WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", "AVG("+COL_VALUE2+")", COL_MHOUR};
        }
        else
            WG_COLS = new String[]{PARENTKEY, "AVG("+ COL_VALUE1+")", "AVG("+COL_VALUE2+")", COL_MHOUR};

        // Grouping is by date and hour, and both value1 and value2 are aggregated. Column 3
        // carries the hour.
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, WG_COLS, where, null, COL_MDATE + ", " + COL_MHOUR, null, COL_MDATETIME, null);

        // check if something retrieved
        if (c != null) {
            c.moveToFirst();

            // if so, then go thru the rows of data in the cursor
            if (c.getCount() > 0) {

                // instantiate the object list
                tList = new ArrayList<>();

                do {
                    // instantiate a item data
                    MeasurementData tData = new MeasurementData(c.getInt(0), 0, 0,
                                                                String.valueOf(c.getDouble(1)), String.valueOf(c.getDouble(2)), "", "", "", c.getString(3), "", 0);

                    // insert into the list
                    tList.add(tData);

                }while(c.moveToNext());

            }
        }

        // return the list
        return tList;

    }







    // modify a particular row
    public boolean UpdateRow(long rowId, MeasurementData tData) {
        // The tid and typeid are not rewritten, so an update cannot move a reading to another
        // treatment or type. The result is true when a row matched the id.
        String where = PARENTKEY + " = " +rowId;

        ContentValues newValues = new ContentValues();

        newValues.put(COL_VALUE1, tData.getVal1());
        newValues.put(COL_VALUE2, tData.getVal2());
        newValues.put(COL_VALUE3, tData.getVal3());
        newValues.put(COL_NOTES, tData.getNotes());
        newValues.put(COL_MHOUR, tData.getMmHour());
        newValues.put(COL_MDATE, tData.getMmDate());
        newValues.put(COL_MTIME, tData.getMmTime());
        newValues.put(COL_MDATETIME, tData.getDatetime());

        return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
    }

}
