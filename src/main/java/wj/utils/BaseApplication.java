/*
 * Application subclass that, after the base context is attached, passes that same context to a
 * MultiDexApplicationDelegte so it can run its own setup before onCreate.
 */
package wj.utils;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        
        MultiDexApplicationDelegte delegate = new MultiDexApplicationDelegte();
        delegate.attachBaseContext(base);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
}
