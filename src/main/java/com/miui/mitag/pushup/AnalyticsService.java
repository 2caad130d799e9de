/*
 * Handles each intent carrying the user-active analytics action by running the activity upload on
 * the IntentService worker thread; it ignores null intents and other actions.
 */
package com.miui.mitag.pushup;

import android.app.IntentService;
import android.content.Intent;

public class AnalyticsService extends IntentService {
    private static final String TAG = "AnalyticsService";

    public AnalyticsService() {
        super("AnalyticsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (AnalyticsUtils.INTENT_ACTION_ANALYTICS_USER_ACTIVE.equals(action)) {
                AnalyticsUtils.uploadActivities(this);
            }
        }
    }
}
