/*
 * Entry activity of the game: on creation it builds an LBMaxUtils and starts it with itself as the
 * WJUtilsInterface, which makes it the activity WJUtils works with, then registers in-app billing.
 * Activity results are passed on to the WJUtils singleton, and a reported purchase is only logged.
 */
package com.fenvabex.utils.max;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvabex.utils.LBMaxUtils;

import wj.utils.WJLog;
import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

/**
 * The start: the game's activity, which hands itself to LBMaxUtils and registers in-app billing.
 */
public class MainActivity extends Activity implements WJUtilsInterface {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LBMaxUtils utils = new LBMaxUtils();
        utils.start(this);
        utils.registerIap();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on the WJUtils singleton, which the start call in onCreate has already set.
        WJUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void iapSuccess(String item) {
        WJLog.LOGD("IAP Success : " + item);
    }
}
