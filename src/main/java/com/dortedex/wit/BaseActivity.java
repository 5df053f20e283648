package com.dortedex.wit;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.dortedex.lib.util.NetworkConnectivityHelper;
import com.dortedex.wit.handlers.ConnectInstructionsHandler;

public class BaseActivity extends Activity {
    protected ConnectInstructionsHandler connectInstructionsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, so subclasses can use it only after super.onCreate has run.
        connectInstructionsHandler = new ConnectInstructionsHandler(this);
    }

    //returns application context casted to WitApplication
    //so that you don't have to cast every time you handle application
    //also, activity's getApplication() method returns application context casted to Application.
    //without casting it to WitApplication you won't have access to witApplication methods.
    public WitApplication getWitApplication() {
        // Throws ClassCastException if the manifest's application class is not WitApplication.
        return (WitApplication) super.getApplication();
    }

    protected boolean isNetworkAvailable() {
        return NetworkConnectivityHelper.isConnectedToNetwork(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back-button that setBackButtonVisibility adds to the ActionBar acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //adds(visible = true) or removes(visible = false) back-button from ActionBar
    protected void setBackButtonVisibility(boolean visible) {
        // getActionBar can return null, for example with a theme that has no action bar, in which
        // case nothing changes.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(visible);
            actionBar.setDisplayHomeAsUpEnabled(visible);
        }
    }
}
