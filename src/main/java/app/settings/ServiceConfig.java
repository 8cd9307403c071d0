package app.settings;

import android.app.Activity;
import android.app.IntentService;

/**
 * Names a service and ties it to an IntentService class and an Activity class.
 */
public interface ServiceConfig {

    String getName();

    void setName(String name);

    Class<? extends IntentService> getServiceClass();

    void setServiceClass(Class<? extends IntentService> clazz);

    Class<? extends Activity> getActivityClass();
}
