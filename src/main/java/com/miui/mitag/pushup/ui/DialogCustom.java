/*
 * Shows a confirmation layout as an activity and hands the choice back through the activity
 * result: only the ok view gives RESULT_OK, any other clicked view gives RESULT_CANCELED, and the
 * activity then finishes.
 */
package com.miui.mitag.pushup.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.miui.mitag.pushup.R;

/**
 * Asks to stop the push-up set: ok returns RESULT_OK, cancel RESULT_CANCELED.
 */
public class DialogCustom extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        setResult(view.getId() == R.id.ok ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
