package com.dortedex.lib.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import com.dortedex.wit.R;

/**
 * Shows a progress wheel in place of a refresh menu item until the refresh ends or the timeout
 * passes.
 */
public class RefreshAnimator {

    private MenuItem menuItem;
    private int timeout;
    private View actionView;
    private boolean refreshing;

    private Handler handler = new Handler();
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            hideRefreshAnimation();
        }
    };

    public RefreshAnimator(Activity activity, MenuItem menuItem, int timeout) {
        this.menuItem = menuItem;
        this.timeout = timeout;
        actionView = activity.getLayoutInflater().inflate(R.layout.refresh_action_view, null);
    }

    public void showRefreshAnimation() {
        refreshing = true;
        menuItem.setActionView(actionView);
        // A new refresh starts the timeout again.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, timeout);
    }

    public void hideRefreshAnimation() {
        refreshing = false;
        handler.removeCallbacks(timeoutRunnable);
        menuItem.setActionView(null);
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
