/*
 * Base for the platform layer the native engine calls into. start must run first: it stores the
 * activity and the singleton in static fields, builds a main-thread handler and overlays a
 * full-screen RelativeLayout, then lets the subclass finish set-up through onActivityCreate.
 * sendMessage queues work for onHandleMessage on the main thread, while sendMessageRetString
 * answers at once through onHandleRetStringMessage; subclasses override both and supply the
 * abstract platform hooks. getScreenSize, getMetaData and alert read activityObj, so they too need
 * start to have run.
 */
package wj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvabex.widget.tool.DensityTool;

/**
 * Bridge between the game's native engine and the platform code. The engine posts messages in
 * through sendMessage / sendMessageRetString; answers go back through the JNI natives.
 */
public abstract class WJUtils {
    /**
     * Meta-data key read by getAppFenvabexChannel from the application's manifest entries.
     */
    private static final String CHANNEL_META_KEY = "FENVABEX_CHANNEL";

    /**
     * Set by start and null until then, so getInstance, sendMessage and sendMessageRetString all
     * need start to have run.
     */
    private static WJUtils instance = null;
    public static Activity activityObj = null;

    /**
     * The interface passed to start; start also takes activityObj from it.
     */
    protected WJUtilsInterface activityInterface = null;
    protected Handler handler = null;
    private RelativeLayout absLayout = null;

    // Implemented by the game's native library.
    public static native void call_cpp_back(int type, String param, int what);

    public static native void iapSuccess(String item);

    public static WJUtils getInstance() {
        return instance;
    }

    public WJUtilsInterface getInterface() {
        return activityInterface;
    }

    public Activity getActivity() {
        return activityObj;
    }

    public void start(WJUtilsInterface activityInterface) {
        this.activityInterface = activityInterface;
        activityObj = activityInterface.getActivity();
        instance = this;

        // Bound to the main looper, so messages sent from any thread, the engine's included, are
        // handled on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onHandleMessage(msg);
            }
        };

        // Added on top of the activity's existing content at match-parent size, giving subclasses
        // a full-screen layer to add views to.
        absLayout = new RelativeLayout(activityObj);
        activityObj.addContentView(absLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Called last so the subclass finds the handler, the layout and the static fields already
        // set.
        onActivityCreate();
    }

    public RelativeLayout getAbsLayout() {
        return absLayout;
    }

    //-----------------------------
    // Engine entry points
    //-----------------------------
    public static void sendMessage(int what, String param) {
        // The string travels in a Bundle under the key param for onHandleMessage to read back.
        Message msg = getInstance().handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("param", param);
        msg.setData(data);
        // Only queues the message; it is handled once the main looper reaches it, which is why the
        // tests idle the looper after each send.
        getInstance().handler.sendMessage(msg);
    }

    public static String sendMessageRetString(int what, String param) {
        // Runs on the caller's thread and returns the answer directly, unlike sendMessage.
        return getInstance().onHandleRetStringMessage(what, param);
    }

    protected boolean onHandleMessage(Message msg) {
        // Default handles nothing and returns false; subclasses override it.
        return false;
    }

    protected String onHandleRetStringMessage(int what, String param) {
        // Default answer for every code is the empty string.
        return "";
    }

    /**
     * Empty by default; MainActivity forwards its results here for subclasses to act on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //-----------------------------
    // Helpers
    //-----------------------------
    public static Point getScreenSize() {
        Point size = new Point();
        // Fills size with the default display's width and height in pixels.
        activityObj.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static String getMetaData(String key) {
        try {
            // The meta-data bundle is null when the application declares none, which the next line
            // allows for.
            Bundle metaData = activityObj.getPackageManager().getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // A missing key gives null; non-string values come back through toString, so an
            // integer entry 5 is returned as "5".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found also yields null rather than an exception.
            return null;
        }
    }

    public static void alert(final String title, final String msg) {
        // Posted to the UI thread because the dialog must be built and shown there, so callers on
        // any thread can use it.
        activityObj.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The OK button has no listener, so it only closes the dialog.
                new AlertDialog.Builder(activityObj).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
            }
        });
    }

    public static int dip2px(Context context, float dpValue) {
        return DensityTool.dip2px(context, dpValue);
    }

    public String getAppFenvabexChannel() {
        // Null when that entry is absent, following getMetaData.
        return getMetaData(CHANNEL_META_KEY);
    }

    //-----------------------------
    // Platform specific
    //-----------------------------
    protected abstract String getGAID(Context context);

    public abstract void registerIap();

    public abstract void registerNotification();

    protected abstract void requestIap(String item_name);

    public abstract void unRegisterIap();

    protected abstract String getPlatformMoreGameUrl();

    protected abstract void onActivityCreate();

    protected abstract void onActivityStart();

    protected abstract void onActivityResume();

    protected abstract void onActivityPause();

    protected abstract void onActivityStop();

    protected abstract boolean canExitGame();

    public abstract String getPlatformName();

    public abstract String getStoreName();

    public abstract void extractObbFile();
}
