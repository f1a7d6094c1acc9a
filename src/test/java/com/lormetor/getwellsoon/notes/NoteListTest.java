/*
 * Robolectric tests of the notes screen for a single treatment. Before each test a treatment row
 * "Knee" goes into the app database, and start() opens NoteList with an intent carrying its id,
 * name, list position and search state. The tests drive the screen through the ScreenTaps helpers
 * and check titles, list group counts, toasts and the rows stored in notesTable. The last steps
 * check that the position and search values from the intent are handed back to TreatmentList's
 * static fields when the screen is left.
 */
package com.lormetor.getwellsoon.notes;

import static com.lormetor.getwellsoon.ScreenTaps.find;
import static com.lormetor.getwellsoon.ScreenTaps.pickDate;
import static com.lormetor.getwellsoon.ScreenTaps.pickTime;
import static com.lormetor.getwellsoon.ScreenTaps.tap;
import static com.lormetor.getwellsoon.ScreenTaps.tapGroup;
import static com.lormetor.getwellsoon.ScreenTaps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.treatment.TreatmentData;
import com.lormetor.getwellsoon.treatment.TreatmentList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {
    /**
     * Shared by each test and its setup and teardown, and reopened for each test.
     */
    GWSDBAdapter gwsDB;
    /**
     * Id of the treatment inserted before each test; every note query and the intent use it.
     */
    int tid;

    @Before
    public void makeTreatment() {
        // The treatment and notes tables are opened here because the tests read and write them
        // directly, not only through the screen.
        gwsDB = new GWSDBAdapter(RuntimeEnvironment.getApplication()).open();
        gwsDB.OpenTreatment();
        gwsDB.OpenNotes();
        // Insert returns a long row id, which is narrowed to int for the intent extra and for the
        // notesTable calls.
        tid = (int) gwsDB.treatmentTable.Insert(new TreatmentData(0, 0, "Knee", "01-Jan-2024", "", "", 1L, 0));
    }

    @After
    public void closeDB() {
        // Runs after each test, so every @Before opens a fresh adapter.
        gwsDB.close();
    }

    /**
     * setup() takes the activity through create, start and resume. Position 2, search flag 1 and
     * text "Kn" are arbitrary values that the first test later finds copied into TreatmentList.
     */
    private NoteList start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteList.class)
                .putExtra("TreatmentFormID", tid).putExtra("TreatmentFormName", "Knee").putExtra("TreatmentFormPos", 2)
                .putExtra("TreatmentFormSearchFlag", 1).putExtra("TreatmentFormSearchText", "Kn");
        return Robolectric.buildActivity(NoteList.class, intent).setup().get();
    }

    /**
     * The expected title for a month, using the default locale's month names. A March 2024
     * calendar gives "Notes (Mar-2024)".
     */
    private static String title(Calendar c) {
        return "Notes (" + new SimpleDateFormat("MMM-yyyy").format(c.getTime()) + ")";
    }

    /**
     * One long walk through the screen: validation, add, edit, search, month paging, delete, help
     * and back.
     */
    @Test
    public void notesOfTheMonthAreAddedEditedSearchedAndDeleted() {
        NoteList notes = start();
        ExpandableListView list = notes.findViewById(R.id.noteListView);
        Calendar now = Calendar.getInstance();
        // The screen opens on the current month, and its empty message shows because the treatment
        // has no notes yet.
        assertEquals(title(now), notes.getTitle());
        assertEquals("No Notes.", ((TextView) notes.findViewById(R.id.nlmsgt)).getText().toString());

        // a blank note, then a note dated tomorrow, are refused
        tap(notes, "Add Note");
        // The title switches to show that the add form is open.
        assertEquals("Add Notes", notes.getTitle());
        // Saving with no text must be refused.
        tap(notes, "Save");
        type(notes, R.id.nfnotes, "Knee swollen after the walk");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        pickDate(notes, R.id.nfdatet, tomorrow);
        tap(notes, "Save");
        // One toast comes from the blank save and one from the save dated tomorrow. The shared
        // message covers both rules, and the form stays open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Notes cannot be blank and Datetime cannot be later than today", ShadowToast.getTextOfLatestToast());
        assertEquals("Add Notes", notes.getTitle());

        // today at 12:00 AM is taken, listed and opened
        pickDate(notes, R.id.nfdatet, now);
        // 0:00 is picked so the list shows it as 12:00 AM.
        pickTime(notes, R.id.nftimet, 0, 0);
        tap(notes, "Save");
        assertEquals(title(now), notes.getTitle());
        // The new note is the month's only group, and it is expanded after the save.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        find(notes, "Knee swollen after the walk");
        find(notes, "12:00 AM");

        tap(notes, "Edit");
        assertEquals("Edit Notes", notes.getTitle());
        assertEquals("Knee swollen after the walk", ((TextView) notes.findViewById(R.id.nfnotes)).getText().toString());
        type(notes, R.id.nfnotes, "Knee better");
        tap(notes, "Save");
        // The edit updates the stored row rather than adding one, so the only row is read.
        List<NotesData> stored = gwsDB.notesTable.GetAllRowsTreatment(tid);
        assertEquals("Knee better", stored.get(0).getNotes());
        // The edited note stays expanded after the save.
        assertTrue(list.isGroupExpanded(0));

        type(notes, R.id.nlsearchtextr, "better");
        tap(notes, "Search");
        // While a search is active the title changes to "Notes Search"; the one note matches
        // "better".
        assertEquals("Notes Search", notes.getTitle());
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // A second press of the same Search button leaves search mode and restores the month
        // title.
        tap(notes, "Search"); // cancels the search
        assertEquals(title(now), notes.getTitle());

        tap(notes, "Previous Month");
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        assertEquals(title(last), notes.getTitle());
        // The note is dated today, so the previous month is empty.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        tap(notes, "Next Month");
        // The second Next Month is ignored, because paging stops at the current month.
        tap(notes, "Next Month"); // no future month
        assertEquals(title(now), notes.getTitle());

        // The group is expanded first so that its Delete button can be tapped.
        tapGroup(list, 0);
        tap(notes, "Delete");
        // Once the last note is deleted, the query returns null rather than an empty list.
        assertEquals(null, gwsDB.notesTable.GetAllRowsTreatment(tid));
        assertEquals("No Notes.", ((TextView) notes.findViewById(R.id.nlmsgt)).getText().toString());

        tap(notes, "Help");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Leaving the screen finishes it and copies the intent's position 2, flag 1 and text "Kn"
        // into TreatmentList's statics.
        notes.onBackPressed();
        assertTrue(notes.isFinishing());
        assertEquals(2, TreatmentList.s_addmodgrouppos);
        assertEquals(1, TreatmentList.s_searchFlag);
        assertEquals("Kn", TreatmentList.s_searchText);
    }

    @Test
    public void aNoteAtMidnightOnTheFirstIsInTheMonth() {
        Calendar first = Calendar.getInstance();
        // This six-argument set fixes the hour of day, minute and second at zero on day 1 of the
        // current month.
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
        // getInstance() keeps the current milliseconds, so they are cleared to land exactly on
        // 00:00:00.000.
        first.set(Calendar.MILLISECOND, 0);
        gwsDB.notesTable.InsertTreatment(new NotesData(0, tid, "New month", first.getTimeInMillis()));
        NoteList notes = start();
        assertEquals(1, ((ExpandableListView) notes.findViewById(R.id.noteListView)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aDeleteKeepsTheSearchAndAnAddEndsIt() {
        long now = Calendar.getInstance().getTimeInMillis();
        // Both notes are dated now so that both fall in the current month; only the first one
        // matches "better".
        gwsDB.notesTable.InsertTreatment(new NotesData(0, tid, "Knee better", now));
        gwsDB.notesTable.InsertTreatment(new NotesData(0, tid, "Knee swollen", now));
        NoteList notes = start();
        ExpandableListView list = notes.findViewById(R.id.noteListView);
        type(notes, R.id.nlsearchtextr, "better");
        tap(notes, "Search");
        tapGroup(list, 0);
        tap(notes, "Delete");
        assertEquals("Notes Search", notes.getTitle());
        // Deleting the only match leaves the search mode with no groups, and the message names the
        // search text.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals("No Notes Found for: 'better'", ((TextView) notes.findViewById(R.id.nlmsgt)).getText().toString());

        tap(notes, "Add Note");
        type(notes, R.id.nfnotes, "Knee stiff");
        tap(notes, "Save");
        // After the add, the list is back to the whole month: "Knee swollen" plus the new "Knee
        // stiff", 2 groups.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The search box accepts typing again once the search has ended.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) notes.findViewById(R.id.nlsearchtextr)).getInputType());
    }
}
