/*
 * Holds story progress in a SQLite table: name, date, number, current page and an ad flag per row,
 * plus a vote flag. GetStoryDetails reads the row with the lowest id into a StoryData. The three
 * update methods each write one column on every row at once, so the table works as a single-record
 * store. The static InsertRow and InsertRows seed that record through a passed database without
 * needing an instance.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.story.StoryData;

public class StoryTable {

    public static final String TABLE_NAME = "gwsstory";
    public static final String PARENTKEY = "id";
    public static final String COL_STORYNAME = "storyname";
    public static final String COL_STORYDATE = "storydate";
    public static final String COL_STORYNUM = "storynum";
    public static final String COL_CURRPAGE = "currpage";
    public static final String COL_ADDDISPLAYED = "adddisplayed";
    public static final String COL_USERVOTED = "uservoted";

    public static final String CREATE_SQL =
            "create table " + TABLE_NAME + " (" +
                    PARENTKEY + " integer primary key autoincrement, " +
                    COL_STORYNAME + " text, " +
                    COL_STORYDATE + " text, " +
                    COL_STORYNUM + " integer, " +
                    COL_CURRPAGE + " integer, " +
                    COL_ADDDISPLAYED + " integer, " +
                    COL_USERVOTED + " integer " +
                    ");";

    /**
     * uservoted is not listed, so GetStoryDetails does not read it; in this class it is written
     * only by Insert and UpdateUserVote.
     */
    public static final String[] ALL_COLS = new String[] {
            PARENTKEY,
            COL_STORYNAME,
            COL_STORYDATE,
            COL_STORYNUM,
            COL_CURRPAGE,
            COL_ADDDISPLAYED
    };

    private SQLiteDatabase GWSDBV;

    //constructor without a database
    public StoryTable() {
    }

    //constructor with the database to work on
    public StoryTable(SQLiteDatabase pGWSDB) {
        GWSDBV = pGWSDB;
    }

    //Create a row
    public long Insert(String sName, String sDate, long sNum, int sCPage, int iAdd) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_STORYNAME, sName);
        initialValues.put(COL_STORYDATE, sDate);
        initialValues.put(COL_STORYNUM, sNum);
        initialValues.put(COL_CURRPAGE, sCPage);
        initialValues.put(COL_ADDDISPLAYED, iAdd);
        initialValues.put(COL_USERVOTED, 0);                //will change when user votes
        return GWSDBV.insert(TABLE_NAME, null, initialValues);
    }

    //Delete a row
    public boolean DeleteRow(long rowId) {
        return (GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0);
    }

    //Delete all rows
    public boolean DeleteAll() {
        return (GWSDBV.delete(TABLE_NAME, null, null) != 0);
    }

    public StoryData GetStoryDetails() {
        StoryData sData = null;
        // Distinct rows ordered by id; the first one is returned, or null when the table is empty.
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, null, null, null, null, PARENTKEY, null);
        if(c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                // Arguments go in the order number, name, date, current page, ad flag, which is
                // the StoryData constructor's order rather than the column order.
                sData = new StoryData(
                        c.getInt(c.getColumnIndex(COL_STORYNUM)),
                        c.getString(c.getColumnIndex(COL_STORYNAME)),
                        c.getString(c.getColumnIndex(COL_STORYDATE)),
                        c.getInt(c.getColumnIndex(COL_CURRPAGE)),
                        c.getInt(c.getColumnIndex(COL_ADDDISPLAYED))
                );
            }
            c.close();
        }
        return sData;
    }

    public boolean UpdateRow(int sPageNum) {
        ContentValues newValues = new ContentValues();
        newValues.put(COL_CURRPAGE, sPageNum);
        // No where clause, so every story row gets this page; true if any row changed.
        return (GWSDBV.update(TABLE_NAME, newValues, null, null) != 0);
    }

    public boolean UpdateAddFlag(int iAdd) {
        ContentValues newValues = new ContentValues();
        newValues.put(COL_ADDDISPLAYED, iAdd);
        // Same single-column update across all rows, for the ad flag.
        return (GWSDBV.update(TABLE_NAME, newValues, null, null) != 0);
    }

    public boolean UpdateUserVote(int iUV) {
        ContentValues newValues = new ContentValues();
        newValues.put(COL_USERVOTED, iUV);
        // Same all-rows pattern, for the vote flag.
        return (GWSDBV.update(TABLE_NAME, newValues, null, null) != 0);
    }

    /**
     * Unlike Insert, this leaves uservoted unset, so seeded rows hold NULL there until
     * UpdateUserVote runs.
     */
    public static long InsertRow(String sName, String sDate, long sNum, int sCPage, int iAdd, SQLiteDatabase _db) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_STORYNAME, sName);
        initialValues.put(COL_STORYDATE, sDate);
        initialValues.put(COL_STORYNUM, sNum);
        initialValues.put(COL_CURRPAGE, sCPage);
        initialValues.put(COL_ADDDISPLAYED, iAdd);
        return _db.insert(TABLE_NAME, null, initialValues);
    }

    public static void InsertRows(SQLiteDatabase _db) {
        // Seeds one story with number 1, current page 5 and ad flag 1; page 5 is the highest page
        // written by StoryParaTable.InsertRows.
        InsertRow("The Other Path", "02-Mar-2017", 1, 5, 1, _db);
    }
}
