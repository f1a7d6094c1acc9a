/*
 * Robolectric tests of the story screen. One test reads the story already installed in the
 * database and pages through it with the previous and next buttons. The other empties the story
 * tables first and checks the placeholder text. It also builds a second instance and takes it
 * through its whole lifecycle, then runs the queued main-looper work after destroy.
 */
package com.lormetor.getwellsoon.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

    @Test
    public void showsTheInstalledStoryAndMovesBetweenItsPages() {
        // No database setup is done here, so this uses whatever story the app installs on its own.
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class).setup().get();
        // Runs the work queued on the main looper so that the screen's ad callback has already
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();   // the interstitial ad fails to load
        ListView paras = (ListView) story.findViewById(R.id.storyListView);
        TextView page = (TextView) story.findViewById(R.id.storypagenumt);
        assertEquals("The Other Path", story.getTitle().toString());
        assertEquals("Page 1", page.getText().toString());
        // The first page holds four paragraphs.
        assertEquals(4, paras.getAdapter().getCount());

        // Previous on page 1 is ignored; the page stays at 1.
        story.storyPrevB(null);
        assertEquals("Page 1", page.getText().toString());
        // Pages 2 to 5 are reached one Next at a time, so page 5 is the last.
        for (int p = 2; p <= 5; p++) {
            story.storyNextB(null);
            assertEquals("Page " + p, page.getText().toString());
        }
        // Page 5 holds at least five paragraphs; the fifth begins with the given sentence.
        assertTrue(((String) paras.getAdapter().getItem(4)).startsWith("And today is the day."));
        story.storyNextB(null);   // the last page stays
        assertEquals("Page 5", page.getText().toString());
        story.storyPrevB(null);
        assertEquals("Page 4", page.getText().toString());
    }

    @Test
    public void withNoStoryYetOrLeftAtOnceTheFailedAdIsTakenQuietly() {
        GWSDBAdapter db = new GWSDBAdapter(RuntimeEnvironment.getApplication()).open();
        db.OpenStory();
        db.OpenStoryPara();
        // Both story tables are emptied through a separate adapter, which is closed before the
        // activity is built.
        db.storyTable.DeleteAll();
        db.storyParaTable.DeleteAll();
        db.close();
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();   // the interstitial ad fails to load
        // With no story rows, the list shows a single placeholder line instead.
        assertEquals("Story Coming Soon....", ((ListView) story.findViewById(R.id.storyListView)).getAdapter().getItem(0));

        // the screen is left before the ad has answered
        Robolectric.buildActivity(StoryActivity.class).create().start().resume().pause().stop().destroy();
        // This runs the queued callbacks after the destroyed instance is gone; the test passes if
        // nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
