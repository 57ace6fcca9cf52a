/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here): the members this project calls.
 * One SDK per application; initialisation answers on the main looper.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Initialisation here fetches nothing: it posts the listener call to the main looper with this
 * instance's local configuration, unlike the SDK, which contacts its servers; getInstance replaces
 * the instance whenever the application context differs.
 */
public class AppLovinSdk {
    private static AppLovinSdk instance = null;

    private final Context applicationContext;
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final AppLovinAdService adService = new AppLovinAdService();
    private final AppLovinVariableService variableService = new AppLovinVariableService();
    private final AppLovinEventService eventService = new AppLovinEventService();
    private String mediationProvider = null;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private AppLovinSdk(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static AppLovinSdk getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new AppLovinSdk(applicationContext);
        }
        return instance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d("AppLovinSdk", "Initialized, mediation provider : " + sdk.mediationProvider);
                listener.onSdkInitialized(sdk.configuration);
            }
        });
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinVariableService getVariableService() {
        return variableService;
    }

    public AppLovinEventService getEventService() {
        return eventService;
    }
}
