/*
 * Stand-in for the EasyPermissions library's permission helper (its support-library builds are not
 * served): wraps an Activity or a support Fragment and asks the system for permissions directly.
 */
package pub.devrel.easypermissions.helper;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

public class PermissionHelper<T> {
    private final T host;

    private PermissionHelper(T host) {
        this.host = host;
    }

    public static PermissionHelper<Activity> newInstance(Activity host) {
        return new PermissionHelper<>(host);
    }

    public static PermissionHelper<Fragment> newInstance(Fragment host) {
        return new PermissionHelper<>(host);
    }

    public T getHost() {
        return host;
    }

    public Context getContext() {
        return host instanceof Fragment ? ((Fragment) host).getContext() : (Activity) host;
    }

    /**
     * Ignores rationale, button texts and theme and always asks the system directly; the library
     * first shows a rationale dialog when one should be shown.
     */
    public void requestPermissions(String rationale, String positiveButton, String negativeButton,
                                   int theme, int requestCode, String... perms) {
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        }
    }
}
