/*
 * Stores quotes, each with a number, text and author, in one SQLite table and reads back the row
 * with the lowest id as the current quote. Every method works through GWSDBV, so the object must
 * be built with the one-argument constructor; the no-argument one leaves the handle null. The
 * update methods have no where clause and rewrite every row, which keeps a single stored quote in
 * step.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.utils.DDObj;

public class QuotesTable {

    public static final String TABLE_NAME = "gwsquotes";
    public static final String PARENTKEY = "id";
    public static final String COL_QUOTENUM = "quoteid";
    public static final String COL_QUOTETEXT = "quotetext";
    public static final String COL_QUOTEBY = "quoteby";

    /**
     * The id column autoincrements, so rows get rising ids that both readers sort on.
     */
    public static final String CREATE_SQL =
            "create table " + TABLE_NAME + " (" +
                    PARENTKEY + " integer primary key autoincrement, " +
                    COL_QUOTENUM + " integer, " +
                    COL_QUOTETEXT + " text, " +
                    COL_QUOTEBY + " text " + 
                    ");";

    public static final String[] ALL_COLS = new String[] {
            PARENTKEY,
            COL_QUOTENUM,
            COL_QUOTETEXT,
            COL_QUOTEBY
    };

    private SQLiteDatabase GWSDBV;

    //constructor without a database
    public QuotesTable() {
    }

    //constructor with the database to work on
    public QuotesTable(SQLiteDatabase pGWSDB) {
        GWSDBV = pGWSDB;
    }

	public long Insert(int qNum, String qText, String qBy) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_QUOTENUM, qNum);
        initialValues.put(COL_QUOTETEXT, qText);
        initialValues.put(COL_QUOTEBY, qBy);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return GWSDBV.insert(TABLE_NAME, null, initialValues);	
	}

	//Delete a row
	public boolean DeleteRow(long rowId) {
	    // True only when a row with that id existed and was removed.
	    return (GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0);
	}
	
	//Delete all rows
	public boolean DeleteAll() {
	    return (GWSDBV.delete(TABLE_NAME, null, null) != 0);
	}
	
	//Get stored current quote of the day
	public DDObj GetQuotes() {
        DDObj retVal = null;
        // Distinct rows ordered by id; only the first is read, so the oldest stored row is the one
        // returned, and null comes back for an empty table.
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, null, null, null, null, PARENTKEY, null);
        if(c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                // Text and author are joined with a tilde, so text "Be kind" by "Anon" becomes "Be
                // kind~Anon", paired with the quote number.
                retVal = new DDObj(c.getString(c.getColumnIndex(COL_QUOTETEXT))+"~"+c.getString(c.getColumnIndex(COL_QUOTEBY)),
                        c.getInt(c.getColumnIndex(COL_QUOTENUM)));
                }
            c.close();
            }
        return retVal;
    }

    public long GetQuoteNum() {
        // Default returned when the table is empty or no cursor comes back.
        long retVal = 1;
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, null, null, null, null, PARENTKEY, null);
        if(c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                retVal = c.getLong(c.getColumnIndex(COL_QUOTENUM));
            }
            c.close();
        }
        return retVal;
    }

    public boolean UpdateRow(int qNum, String qText, String qBy) {
        ContentValues newValues = new ContentValues();
        newValues.put(COL_QUOTENUM, qNum);
        newValues.put(COL_QUOTETEXT, qText);
        newValues.put(COL_QUOTEBY, qBy);
        // No where clause, so every row takes these values; true if at least one row changed.
        return (GWSDBV.update(TABLE_NAME, newValues, null, null) != 0);
    }
    /**
     * Same as the int overload, for a long quote number.
     */
    public boolean UpdateRow(long qNum, String qText, String qBy) {
        ContentValues newValues = new ContentValues();
        newValues.put(COL_QUOTENUM, qNum);
        newValues.put(COL_QUOTETEXT, qText);
        newValues.put(COL_QUOTEBY, qBy);
        return (GWSDBV.update(TABLE_NAME, newValues, null, null) != 0);
    }
}
