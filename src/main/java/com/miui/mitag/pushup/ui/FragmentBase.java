/*
 * Base for the push-up screens: keeps the host, cast to PushUpActivity, from attach until detach,
 * then clears it.
 */
package com.miui.mitag.pushup.ui;

import android.app.Activity;
import android.app.Fragment;

public class FragmentBase extends Fragment {

    protected PushUpActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (PushUpActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
