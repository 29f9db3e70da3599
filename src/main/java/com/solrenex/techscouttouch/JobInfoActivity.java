/*
 * Shows one job across three swipeable tabs (details, sharing and crew notes), with the tab strip
 * bound to a ViewPager. The sharing and notes pages are built from the job's primary key and cloud
 * key taken from the launching intent. The page on screen gets the Back key before the activity
 * handles it.
 */
package com.solrenex.techscouttouch;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.solrenex.techscouttouch.model.JobInfoModel;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class JobInfoActivity extends AdActivity {
    private static final String bannerURL = "http://ads.vendor.example/order-banner";
    private static final String linkURL = "http://ads.vendor.example/order";
        private ProgressDialog mSaveDialog;
        private TabAdapter adapter;

        private ViewPager viewPager;
    private TabLayout tabLayout;
    private JobInfoModel mJobInfo;
	private SharedPreferences mSharedPreferences;
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());

    /**
     * The banner and link addresses are handed to the superclass constructor.
     */
    public JobInfoActivity() {
        super(bannerURL, linkURL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate here, so the layout is already in place when
        // the superclass's onCreate runs.
        setContentView(R.layout.job_info);
        super.onCreate(savedInstanceState);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // getInt gives 0 when the jobinfopk extra is absent.
        int jobPk = getIntent().getExtras().getInt("jobinfopk");
        String jobCloudKey = getIntent().getExtras().getString("jobcloudkey");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // Tabs appear in the order the fragments are added, and onBackPressed finds the current
        // page by that same index.
        adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(new JobInfoFragment(), "Details");
        adapter.addFragment(JobSharingFragment.newInstance(jobCloudKey, jobPk), "Sharing");
        adapter.addFragment(JobNotesFragment.newInstance(jobCloudKey, jobPk), "Crew Notes");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // The page shown gets first chance at Back. If it returns true, Back is consumed and the
        // activity stays open.
        Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof IOnBackPressed) {
            if (((IOnBackPressed) fragment).onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }
}
