/*
 * Tests the quote and story refresh from alarm to stored data. A local HTTP server on the test
 * classpath serves stubs/webservice, and Utility.SERVERURI points at it for the length of each
 * test. AsyncTask work is queued on a paused executor, so a test decides when the background part
 * runs. Setup starts MainActivity, which schedules both refresh alarms, and opens the tables the
 * assertions read. Each test fires an alarm through AlarmPath and then checks the stored quote or
 * story, the next scheduled refresh and the snooze counter; the last test hands a canned
 * statusCode 61 answer straight to the service.
 */
package com.lormetor.getwellsoon.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.MainActivity;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.story.StoryActivity;
import com.lormetor.getwellsoon.utils.Utility;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

// The quote and story refresh against the web service stand-in (stubs/webservice), started on a free loopback port.
@RunWith(RobolectricTestRunner.class)
public class QuoteStoryRefreshTest {

    /**
     * Alarmmaster ids 1 and 2, which also serve as the request codes AlarmPath.scheduledAlarm
     * matches.
     */
    static final long QUOTE_ALARM = 1, STORY_ALARM = 2;   // the alarmmaster rows GWSDBAdapter installs
    /**
     * Saved so tearDown can restore it: SERVERURI is a static field, and any later test in the
     * same JVM would otherwise call this test's stopped server.
     */
    final String defaultUri = Utility.SERVERURI;
    final PausedExecutorService background = new PausedExecutorService();
    HttpServer server;
    ActivityController<MainActivity> main;
    GWSDBAdapter gwsDB;

    @Before
    public void setUp() throws Exception {
        // Loads QuoteStoryServer by name and calls its static start(port, directory); port 0 lets
        // the system pick a free port.
        server = (HttpServer) Class.forName("QuoteStoryServer").getMethod("start", int.class, String.class)
                .invoke(null, 0, "stubs/webservice");
        // The real port can only be read after the server has bound.
        Utility.SERVERURI = "http://127.0.0.1:" + server.getAddress().getPort() + "/GetWellSoon/api/";
        // AsyncTasks now wait on this executor until background.runAll() runs them.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Starting MainActivity the normal way is what schedules the two refresh alarms.
        main = Robolectric.buildActivity(MainActivity.class).setup();   // schedules the quote and story alarms
        gwsDB = new GWSDBAdapter(AlarmPath.app()).open();
        gwsDB.OpenAlarms();
        gwsDB.OpenQuotes();
        gwsDB.OpenStory();
        gwsDB.OpenStoryPara();
    }

    @After
    public void tearDown() {
        // Closed first while the server is still running, then the static URI is put back for the
        // next test.
        gwsDB.close();
        server.stop(0);
        Utility.SERVERURI = defaultUri;
    }

    // The alarm goes off (and so leaves the schedule), the request runs in the background, its answer is handled.
    private void refresh(long alid) {
        // The alarm must be looked up before cancel, because afterwards it no longer appears in
        // the schedule.
        ShadowAlarmManager.ScheduledAlarm alarm = AlarmPath.scheduledAlarm(alid);
        ((AlarmManager) AlarmPath.app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        AlarmPath.fire(alarm);
        // The order matters: the background request runs first, then the main looper delivers its
        // result to the main thread.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The next refresh: days ahead, at the hour SetAPINextAlarm sets.
    private void assertNextRefresh(long alid, int days, int hour) {
        Calendar at = Calendar.getInstance();
        // Each refresh leaves one entry per alarmmaster id, so this finds the next one set.
        at.setTimeInMillis(AlarmPath.scheduledAlarm(alid).triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // A lower bound of days minus one: for days = 3 the trigger must be more than 2 × 86400000
        // ms from now, and for days = 1 it only has to lie in the future.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis() + (days - 1) * 86400000L);
        // A successful refresh leaves the snooze counter at 0.
        assertEquals(0, gwsDB.alarmsTable.GetRowForMasterId(alid).getAlsnoozectr());
    }

    private ArrayList<String> shown(StoryActivity story) {
        ListView list = story.findViewById(R.id.storyListView);
        ArrayList<String> paras = new ArrayList<>();
        // The list adapter holds one paragraph string per row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) paras.add((String) list.getAdapter().getItem(i));
        return paras;
    }

    private void click(StoryActivity story, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Takes the first view whose content description matches, with none of the exact-match
        // checks ScreenTaps.find makes.
        story.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    @Test
    public void quoteAlarmStoresAndShowsTheNextQuoteAndSetsTheNextRefresh() {
        refresh(QUOTE_ALARM);

        // The install has one quote; a successful refresh stores the second.
        assertEquals(2, gwsDB.quotesTable.GetQuoteNum());
        // Pause and resume make the home screen read the quote again, so it shows the new one.
        main.pause().resume();
        assertEquals("Rest is not idleness; it is the work your body asks of you today.",
                ((TextView) main.get().findViewById(R.id.mainquotet)).getText().toString());
        assertEquals("- A night nurse", ((TextView) main.get().findViewById(R.id.mainquotebyt)).getText().toString());
        assertNextRefresh(QUOTE_ALARM, 3, 1);
    }

    @Test
    public void storyAlarmsReplaceTheFinishedStoryThenAddItsNextPage() {
        // the installed story is at its last page: the next story comes with its first page
        refresh(STORY_ALARM);
        assertEquals(2, gwsDB.storyTable.GetStoryDetails().getStoryNum());
        assertEquals(1, gwsDB.storyTable.GetStoryDetails().getPageNum());
        // Page 5 of the finished story is gone, so its pages were replaced rather than kept beside
        // the new ones.
        assertNull(gwsDB.storyParaTable.GetStoryPageData(5));
        // A story refresh is next due the following day at 02:00, not in three days like the
        // quote.
        assertNextRefresh(STORY_ALARM, 1, 2);

        // A second refresh on the same story adds its next page, as pageNum 2 shows.
        refresh(STORY_ALARM);
        assertEquals(2, gwsDB.storyTable.GetStoryDetails().getPageNum());
        assertNextRefresh(STORY_ALARM, 1, 2);

        StoryActivity story = Robolectric.buildActivity(StoryActivity.class).setup().get();
        assertEquals("The Window Seat", story.getTitle().toString());
        assertEquals("Page 2", ((TextView) story.findViewById(R.id.storypagenumt)).getText().toString());
        assertTrue(shown(story).get(0).startsWith("From the window he could see a chestnut tree"));
        click(story, "Previous Page");
        assertEquals("Page 1", ((TextView) story.findViewById(R.id.storypagenumt)).getText().toString());
        assertTrue(shown(story).get(0).startsWith("Every morning at seven the tea trolley"));
    }

    @Test
    public void withTheServerDownTheRefreshIsRetriedWithinTheHourAndTheSnoozeCounterRaised() {
        // Stopping the server makes the request fail.
        server.stop(0);
        refresh(QUOTE_ALARM);

        // The stored quotes stay as they were.
        assertEquals(1, gwsDB.quotesTable.GetQuoteNum());
        assertEquals(1, gwsDB.alarmsTable.GetRowForMasterId(QUOTE_ALARM).getAlsnoozectr());
        long retryIn = AlarmPath.scheduledAlarm(QUOTE_ALARM).triggerAtTime - System.currentTimeMillis();
        // The retry lies in the future and within 60 × 60000 ms, one hour.
        assertTrue(retryIn > 0 && retryIn <= 60 * 60000L);
    }

    // The refresh is done and the next one set by the time the service has handled the alarm (and lets the wake lock go).
    @Test
    public void theQuoteAndStoryAreRefreshedBeforeTheAlarmServiceReturns() {
        // No background.runAll() or looper idle here, yet the checks below pass, so the requests
        // and their handling finish within AlarmNotificationService.onHandleIntent.
        for (long alid : new long[] {QUOTE_ALARM, STORY_ALARM}) {
            ShadowAlarmManager.ScheduledAlarm alarm = AlarmPath.scheduledAlarm(alid);
            ((AlarmManager) AlarmPath.app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
            AlarmPath.fire(alarm);
        }
        assertEquals(2, gwsDB.quotesTable.GetQuoteNum());
        assertNextRefresh(QUOTE_ALARM, 3, 1);
        assertEquals(2, gwsDB.storyTable.GetStoryDetails().getStoryNum());
        assertNextRefresh(STORY_ALARM, 1, 2);
    }

    @Test
    public void aStoryAnswer61ReplacesThePagesAndMovesToTheGivenPage() {
        // A statusCode 61 answer carrying two pages, with pageData pointing at page 2.
        Robolectric.buildService(AlarmNotificationService.class).create().get().handleStoryAPICallResponse(
                "{\"statusCode\":61,\"storyData\":{\"pages\":[{\"pageId\":1,\"paras\":[\"One.\"]},"
                        + "{\"pageId\":2,\"paras\":[\"Two.\",\"Three.\"]}]},\"pageData\":{\"pageId\":2}}", STORY_ALARM);

        assertEquals(Arrays.asList("One."), gwsDB.storyParaTable.GetStoryPageData(1));
        assertEquals(Arrays.asList("Two.", "Three."), gwsDB.storyParaTable.GetStoryPageData(2));
        // Only the pages in the answer are stored afterwards: page 3 is absent.
        assertNull(gwsDB.storyParaTable.GetStoryPageData(3));
        assertEquals("The Other Path", gwsDB.storyTable.GetStoryDetails().getStoryName());
        assertEquals(2, gwsDB.storyTable.GetStoryDetails().getPageNum());
    }
}
