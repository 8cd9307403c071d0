/*
 * Holds the process-wide state that the ServiceConfig interface exposes: the service class
 * registered through setServiceClass, the last error message, and a ParamStore bound to the Conf
 * URI of the local provider. The store is only assigned in onCreate, so getStore returns null if
 * it is called before the application has been created.
 */
package lanneren.learnbysubtitles.logic;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;

import app.settings.ParamStore;
import app.settings.ServiceConfig;

import lanneren.learnbysubtitles.activities.MainActivity;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

/**
 * Application object that also acts as the ServiceConfig; getLastError and setLastError read
 * and write lastError, and the activity class is always MainActivity.
 */
public class LBSApplication extends Application implements ServiceConfig {

    /**
     * Stays null until setServiceClass is called, and getServiceClass returns it as it is.
     */
    public Class<? extends IntentService> serviceClass;
    public String lastError;
    public ParamStore store;

    @Override
    public String getLastError() {
        return lastError;
    }

    @Override
    public void setServiceClass(Class<? extends IntentService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    @Override
    public void setLastError(String error) {
        lastError = error;
    }

    @Override
    public Class<? extends Activity> getActivityClass() {
        return MainActivity.class;
    }

    @Override
    public Class<? extends IntentService> getServiceClass() {
        return serviceClass;
    }

    public ParamStore getStore() {
        return store;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built here rather than in a field initializer because the ParamStore receives this
        // application as its context, and an Application's base context is attached only just
        // before onCreate, not during construction.
        store = new ParamStore(this, LearnBySubtitlesProvider.CONF_URI);
    }
}
