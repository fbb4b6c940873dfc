/*
 * Base activity whose Up button acts as Back, and which offers a destroyed check that works on
 * every API level. isActive reports false for a null, destroyed or finishing activity. Late
 * callbacks elsewhere call it before they touch views.
 */
package com.evrotia.wpalbum.activity;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class BaseActivity extends AppCompatActivity {

    private boolean destroyed;

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed() only exists from API 17 on
        if (Build.VERSION.SDK_INT >= 17) {
            return super.isDestroyed();
        }

        // Below API 17 this reads the flag set in onDestroy, so it stays false until that callback
        // has run.
        return destroyed;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static so that callers holding a possibly null reference, such as a fragment's host, can ask
     * without checking for null first.
     */
    public static boolean isActive(BaseActivity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return false;
        }

        return true;
    }
}
