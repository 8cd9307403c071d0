package app.settings;

import android.app.Activity;
import android.app.IntentService;

/**
 * Keeps the last task error and ties it to an IntentService class and an Activity class.
 */
public interface ServiceConfig {

    String getLastError();

    void setLastError(String error);

    Class<? extends IntentService> getServiceClass();

    void setServiceClass(Class<? extends IntentService> clazz);

    Class<? extends Activity> getActivityClass();
}
