/*
 * Shows a story one page at a time from the local database, with a banner ad and an interstitial
 * ad that stands before page 5. onCreate must open the database before the first SetList, because
 * each SetList goes through prepareListData, which reads the story and paragraph tables held by
 * gwsDB. currPage starts at 0, which tells prepareListData to restore the saved position; after
 * that the previous and next buttons move it and rebuild the list. When the interstitial closes or
 * fails to load, the ad flag is stored and the list is rebuilt for the current page.
 */
package com.lormetor.getwellsoon.story;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;

import java.util.ArrayList;

public class StoryActivity extends AppCompatActivity {

    GWSDBAdapter gwsDB;
    ListView listView;
    TextView pageText = null;
    /**
     * 0 means no page has been chosen yet; pages shown to the reader start at 1.
     */
    int currPage = 0;
    StoryData storyData = null;
    ArrayList<String> listData;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_story);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colornscrimson));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pageText = (TextView) findViewById(R.id.storypagenumt);

        AdView mAdView = (AdView) findViewById(R.id.storyadView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.storypage_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Marking the ad as shown both in the table and in storyData keeps prepareListData
                // and CheckAd from holding the reader at page 4 again. currPage is already 5 when
                // the ad opens, so SetList now shows page 5.
                gwsDB.storyTable.UpdateAddFlag(1);
                storyData.setAddDisplayed(1);
                SetList();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load is recorded like a shown ad, so the reader is not held back from
                // page 5.
                gwsDB.storyTable.UpdateAddFlag(1);
                if (storyData != null) storyData.setAddDisplayed(1);
                SetList();
            }
        });
        requestNewInterstitial();

        openDB();
        SetList();
        setScreen();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                bReturn = super.onOptionsItemSelected(item);
                break;
        }
        return bReturn;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        AdView mAdView = (AdView) findViewById(R.id.storyadView);
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Clearing the listener keeps a late ad callback from calling SetList after the database
        // has been closed.
        mInterstitialAd.setAdListener(null);
        super.onDestroy();
        closeDB();
        listView = null;
    }

    private void openDB() {
        gwsDB = new GWSDBAdapter(this);
        gwsDB.open();
        gwsDB.OpenStory();
        gwsDB.OpenStoryPara();
    }

    private void closeDB() {
        gwsDB.close();
    }

    private void prepareListData() {
        listData = new ArrayList<>();
        if (currPage == 0) {
            storyData = gwsDB.storyTable.GetStoryDetails();
            if (storyData != null) {
                // For example, story 1 always opens at page 1. Another story with saved page 5 and
                // no ad shown yet opens at page 4, so page 5 is reached only through storyNextB
                // and CheckAd.
                if (storyData.getStoryNum() == 1) {
                    currPage = 1;
                } else {
                    currPage = storyData.getPageNum();
                    if (currPage == 5 && storyData.getAddDisplayed() == 0) {
                        currPage = 4;
                    }
                }
                listData = gwsDB.storyParaTable.GetStoryPageData(currPage);
                setTitle(storyData.getStoryName());
            }
        } else {
            listData = gwsDB.storyParaTable.GetStoryPageData(currPage);
        }
        // When the page has no paragraphs, a placeholder line is shown and the page label is
        // cleared.
        if(listData != null && (listData == null || listData.size() != 0)){
            pageText.setText("Page " + currPage);
        }else {
            listData.add("Story Coming Soon....");
            pageText.setText("");
        }
    }

    public void SetList() {
        // A new adapter is built on every call, so each page change replaces the whole list.
        listView = (ListView) StoryActivity.this.findViewById(R.id.storyListView);
        prepareListData();
        StoryPAdapter listAdapter = new StoryPAdapter(StoryActivity.this, listData);
        listView.setAdapter(listAdapter);
    }

    public void setScreen() {

    }

    public void storyPrevB(View v) {
        if (currPage > 1) {
            currPage = currPage - 1;
            SetList();
        }
    }

    public void storyNextB(View v) {
        // Forward moves stop at storyData.getPageNum() and do nothing before a story has been
        // loaded.
        if (storyData != null && currPage < storyData.getPageNum()) {
            currPage = currPage + 1;
            if (currPage == 5) {
                CheckAd();
            } else {
                SetList();
            }
        }
    }

    public void CheckAd() {
        if (storyData.getAddDisplayed() == 0) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                // Undoes the increment from storyNextB, so the reader stays on page 4 and can tap
                // next again once the ad has loaded.
                currPage--;
                Toast.makeText(StoryActivity.this, "Loading Story, Please Wait and Try again....", Toast.LENGTH_SHORT).show();
            }
        } else {
            SetList();
        }
    }
}
