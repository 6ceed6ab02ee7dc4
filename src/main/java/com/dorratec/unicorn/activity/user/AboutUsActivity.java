/*
 * Shows the about screen: a toolbar whose up arrow closes the activity, and the installed version
 * name read from the package manager.
 */
package com.dorratec.unicorn.activity.user;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;

/**
 * 关于我们: the app's name (from the layout) and its version name.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("关于我们");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView tvVersion = findViewById(R.id.tv_version);
        try {
            // Reads this app's own package with no extra flags and fills "版本 %s" with its
            // versionName; if the lookup throws, the text view keeps whatever the layout gave it.
            tvVersion.setText(String.format("版本 %s", getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and simply finishes; any other item goes to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
