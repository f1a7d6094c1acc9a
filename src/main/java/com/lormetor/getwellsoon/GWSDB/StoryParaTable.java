/*
 * Keeps a story's paragraphs in a SQLite table, each row tagged with the page it belongs to, and
 * returns one page's paragraphs in insertion order. The static InsertRow and InsertRows take the
 * database as an argument, so the bundled story can be written without an instance. The instance
 * methods work through the handle given to the constructor. GetStoryPageData treats page 0 as a
 * request for the highest stored page number, then loads that page's rows sorted by id.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class StoryParaTable {
    public static final String TABLE_NAME = "gwsstorypagedata";
    public static final String PARENTKEY = "id";
    public static final String COL_PAGENUM = "pagenum";
    public static final String COL_PAGEDATA = "pagedata";

    /**
     * Each paragraph is its own row; a page is all rows sharing pagenum, ordered by the
     * autoincrement id.
     */
    public static final String CREATE_SQL =
            "create table " + TABLE_NAME + " (" +
                    PARENTKEY + " integer primary key autoincrement, " +
                    COL_PAGENUM + " integer, " +
                    COL_PAGEDATA + " text " +
                    ");";

    public static final String[] ALL_COLS = new String[] {
            PARENTKEY,
            COL_PAGENUM,
            COL_PAGEDATA
    };

    /**
     * Set only by the one-argument constructor; build the object that way before calling any
     * instance method.
     */
    private SQLiteDatabase GWSDBV;

    //constructor without a database
    public StoryParaTable() {
    }

    //constructor with the database to work on
    public StoryParaTable(SQLiteDatabase pGWSDB) {
        GWSDBV = pGWSDB;
    }

    //Create a row
    public long Insert(int pageNum, String pageData) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_PAGENUM, pageNum);
        initialValues.put(COL_PAGEDATA, pageData);
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return GWSDBV.insert(TABLE_NAME, null, initialValues);
    }

    public void InsertTest() {
    }

    //Delete a row
    public boolean DeleteRow(long rowId) {
        // True only if a row with that id existed and was removed.
        return (GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0);
    }

    //Delete all rows
    public boolean DeleteAll() {
        // A null where clause removes every row; true if there was at least one.
        return (GWSDBV.delete(TABLE_NAME, null, null) != 0);
    }

    //Page 0 means the last page
    public ArrayList<String> GetStoryPageData(int pPageNum) {
        // Stays null unless some row matches, so callers get null rather than an empty list for a
        // page with no paragraphs.
        ArrayList<String> tList=null;
        String where = null;
        int pageNum;

        // Page 0 resolves to the highest stored page number; with the seeded story that is 5, so
        // page 0 returns the 13 paragraphs of page 5.
        if (pPageNum == 0) {
            String rQuery = "SELECT MAX("+COL_PAGENUM+") FROM " + TABLE_NAME;
            // An aggregate with no GROUP BY yields one row even on an empty table, where the MAX
            // value is NULL.
            Cursor c = GWSDBV.rawQuery(rQuery,null);
            // Starting value so pageNum is set on every path; no seeded row uses page 0, so it
            // matches nothing.
            pageNum = 0;
            if(c != null) {
                // A new cursor sits before its first row, so it must be moved before reading
                // column 0.
                c.moveToFirst();
                if (c.getCount() > 0)
                    pageNum = c.getInt(0);
                else
                    pageNum = 0;
                c.close();
            } else
                pageNum = 0;
        } else {
            // Any nonzero page is used as given; a negative or out-of-range number simply matches
            // no rows and yields null.
            pageNum = pPageNum;
        }

        where = COL_PAGENUM + " = " + pageNum;
        // Distinct rows of that page ordered by id, so paragraphs come back in insertion order;
        // identical paragraph strings still count as separate rows because the id column is
        // selected.
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, PARENTKEY, null);
        if(c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                tList = new ArrayList<String>();
                do {
                    // Only the paragraph text is kept; page number and id are dropped.
                    tList.add(c.getString(c.getColumnIndex(COL_PAGEDATA)));
                } while (c.moveToNext());
            }
            // Runs whenever a cursor was returned, whether or not any rows matched.
            c.close();
        }
        return tList;
    }

    /**
     * Static twin of Insert that writes through the passed database instead of GWSDBV.
     */
    public static long InsertRow(int pageNum, String pageData, SQLiteDatabase _db) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_PAGENUM, pageNum);
        initialValues.put(COL_PAGEDATA, pageData);
        return _db.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Seeds the bundled story as 35 paragraphs over pages 1 to 5 (4, 4, 9, 5 and 13 rows),
     * inserted in reading order so the id ordering in GetStoryPageData keeps them in sequence.
     */
    public static void InsertRows(SQLiteDatabase _db) {
        InsertRow(1,"While taking a sip of my steamy hot strong coffee and inhaling the warmth and scent of this energy boosting drink, I looked outside my kitchen window.",_db);
        InsertRow(1,"The wonderful orange glow from the morning sun was spreading across the sky. It is still misty and slightly cold. My beautiful garden blooming with purple, red and yellow flowers is looking more vibrant to me, never seen that before, or, is this because it is that special life changing day?",_db);
        InsertRow(1,"Beamingly I say to myself today is the day that  is making everything seem so immaculate, even I am feeling happy, anxious, scared OMG! so many feelings at the same time. Today everything is going to change and I will be complete. I will have someone to love, hug, snuggle, dance, laugh and to look after. YAY!",_db);
        InsertRow(1,"I have been depressed for the last six years.",_db);
        // Page 2 begins here; the first argument of each call alone decides which page a paragraph
        // lands on.
        InsertRow(2,"I have been married for the last ten years. In November it is going to be our eleventh marriage anniversary. Oh we were and we are so much in love with each other.",_db);
        InsertRow(2,"Mikey works for a co-operative firm and he has so many out of state and out of country appointments. I always accompany him. We have travelled to many new and exciting places, some places that make us feel more close to each other. We were a good couple with a perfect life and wanted to extend our family.",_db);
        InsertRow(2,"Our first OB/GYN appointment went well with all normal test results. I was so happy and jubilant when the doctor said \u201cCongratulations Samantha, you are six weeks pregnant\u201d.",_db);
        InsertRow(2,"\u201cThank you doctor\u201d I said in all excitement. Oh! I want to surprise Mikey, but I cannot wait till evening. I called him to ask if we can have lunch together, he said yes and I rushed to his office. He ordered 2 beers and I said I cannot have any for at least the next nine months. It took Mikey around ten seconds to realize what I was saying and his eyes were desperately asking the question, are we expecting a baby, I nodded and he jumped with excitement and announced to everyone that we are pregnant.",_db);
        InsertRow(3,"I asked the nurse what happened and she politely asked me to wait outside. The doctor announced that I have had a miscarriage. Our dream was shattered. The nursery that we were building together\u2026",_db);
        InsertRow(3,"\u201cSam, it\u2019s ok, we are not the first couple who are facing this\u201d said Mikey, and then he hugged me tight. It was such an empty feeling.",_db);
        InsertRow(3,"\u201cWe will try again honey\u201d and he embraced me trying to hide his sorrowful face from me.",_db);
        InsertRow(3,"We tried for the next two years and in those two years I had six miscarriages.",_db);
        InsertRow(3,"\u201cMikey, I want to have my own child , I want to try it again.\u201d",_db);
        InsertRow(3,"\u201cSam, I am worried about you.\u201d",_db);
        InsertRow(3,"\u201cPlease Mickey.\u201d",_db);
        InsertRow(3,"We tried IVF and were holding each other\u2019s hands waiting outside the doctor\u2019s office to hear the results,  feeling very nervous.",_db);
        InsertRow(3,"The Doctor called us in and gave us the sad news again. Dishearten, we left the doctor\u2019s office. As I was waiting for Mikey to bring the car, I was sitting with my head down feeling so miserable, and then I felt a cool breeze and a strange shadow approaching me.",_db);
        InsertRow(4,"As I looked up, he smiled. He looked fat and chubby with the cutest smile that can warm and melt any heart. \u201cHi, I am Gublu. I am sorry I couldn\u2019t stop myself to come and talk to you. I saw you come out of the IVF Center and I felt your pain.\u201d ",_db);
        InsertRow(4,"It was strange, instead of feeling apprehensive, I was feeling very calm and felt like talking to him, felt like telling him everything about my loss.",_db);
        InsertRow(4,"Tears started rolling down my eyes, and he stopped me as soon as I started to tell him my whole story. \u201cMa\u2019am, please don\u2019t worry, there is a reason for everything in this world. Sometimes, very easily, you get what you want in life and sometimes it doesn\u2019t come to you that easy. And one of the reason is that you may still not be prepared for it. But please do not stop believing, there is always a different path in your journey in life\u2026.\u201d",_db);
        InsertRow(4,"\u201cHey Sam\u201d I turned to look and it was Mikey in the car. I got up to leave and said \u201cThank you Gublu\u2026\u201d and he was gone.",_db);
        InsertRow(4,"All the way back home I kept wondering what did he mean by \u201cdifferent path\u201d and then I saw a group of kids playing, but we drove by pretty fast and I went back wondering what happened outside the center and it came to me \u201cAdopt\u201d. I immediately had thousands of questions in my brain and wanted to discuss this with Mikey as soon as we reached home, but I couldn\u2019t wait.",_db);
        InsertRow(5,"\u201cMikey, can we grab a coffee and go to a park please.\u201d Mikey saw my eyes and nodded. \u201cThere are many kids in this world who are missing the love of a parent in their life.\u201d",_db);
        InsertRow(5,"Adoption, why did we never thought of this before? We both agreed that it is the best way and decided to contact the adoption agency.",_db);
        InsertRow(5,"After submitting our paper work we were told that it is a long process and they will notify us when everything is in place.",_db);
        InsertRow(5,"After 2 complete restless years of waiting, we finally got a call from the agency.",_db);
        InsertRow(5,"And today is the day. I was getting restless, couldn\u2019t wait anymore.",_db);
        InsertRow(5,"As they brought the baby, I closed my eyes and raised my arms to hold her. And then I felt the baby in my arms, I felt that softness, I felt the movement. My Heart was beating like a racing horse. I couldn\u2019t see her due to the rush of tears in my eyes, I turned towards Mikey, but he was in tears too. I felt his hands supporting my hands to hold the baby.",_db);
        InsertRow(5,"I didn\u2019t know what to say, I gently brought the baby close to me and said \u201cHi Beautiful\u2026..\u201d",_db);
        InsertRow(5,"\u201cCongratulations now you are the parent of this beautiful girl.\u201d said the lady. Parent, I am a Mommy to this beautiful creation now.",_db);
        InsertRow(5,"I saw the same shadow peeking through the window smiling at me and all I could say was \u201cThank you Gublu\u2026.\u201d",_db);
        InsertRow(5,"We named the baby \u201cHope\u201d.",_db);
        InsertRow(5,"\u201cChange their life to change your own\u201d.",_db);
        // The empty paragraph is stored as its own row, so page 5 returns an empty string between
        // the closing line and the final notice.
        InsertRow(5,"",_db);
        // Last row of the highest page, so it is also the last string returned for page 0.
        InsertRow(5,"The story, all names, characters, and incidents portrayed are fictitious. No identification with actual persons (living or deceased), places, buildings, and products is intended or should be inferred.",_db);
    }
}
