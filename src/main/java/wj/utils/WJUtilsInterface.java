package wj.utils;

import android.app.Activity;

/**
 * Implemented by the game's activity, which hands itself to WJUtils.start.
 */
public interface WJUtilsInterface {
    public Activity getActivity();

    /**
     * It is called with the product id once a purchase is delivered, and the game's activity only
     * logs it.
     */
    public void iapSuccess(String item);
}
