/*
 * Hosts the signed-in screens: a toolbar above the content_main container, into which menu choices
 * swap Dashboard, MainJobs or MainReport, while the account entry starts MainAccount as an
 * activity of its own. Fragments reach the toolbar through the static setTitleToolbar and record
 * their depth in the static PageOrder. onBackPressed reads that depth: at 0 it finishes the
 * activity, otherwise it resets the depth and lets the fragment back stack step back one screen.
 */
package com.selnovik.netfix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.selnovik.netfix.modul.modul_Account.MainAccount;
import com.selnovik.netfix.modul.modul_Dashboard.Dashboard;
import com.selnovik.netfix.modul.modul_Job.MainJobs;
import com.selnovik.netfix.modul.modul_Report.MainReport;

/** The screen after sign-in: a toolbar over content_main, where the fragments take turns. */
public class MainActivity extends AppCompatActivity {

    /** 0 on a screen the menu opens; higher on a screen opened from one of them. */
    public static int PageOrder;
    /**
     * Static so fragments can set the title without a reference to the activity; it holds the
     * toolbar of the instance whose onCreate ran last.
     */
    private static Toolbar toolbar;

    public static void setTitleToolbar(String title) {
        // Until some onCreate has assigned toolbar it is null, and this call throws a
        // NullPointerException.
        toolbar.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A restored state has its fragment re-attached by the fragment manager, so the dashboard
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            show(new Dashboard());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_dashboard:
                show(new Dashboard());
                return true;
            case R.id.menu_jobs:
                show(new MainJobs());
                return true;
            case R.id.menu_report:
                show(new MainReport());
                return true;
            case R.id.menu_account:
                // Account is a separate activity, so PageOrder and the fragment in content_main
                // stay as they were.
                startActivity(new Intent(this, MainAccount.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void show(Fragment fragment) {
        // Menu screens are the top level, so a back press on one finishes the activity even if
        // back stack entries remain.
        PageOrder = 0;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Example: a job tapped on Dashboard sets PageOrder to 2; the first back resets it to 0
        // and pops to Dashboard, and the second back finishes.
        if (PageOrder == 0) {
            finish();
        } else {
            PageOrder = 0;
            super.onBackPressed();
        }
    }
}
