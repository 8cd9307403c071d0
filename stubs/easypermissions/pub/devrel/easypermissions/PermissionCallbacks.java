/*
 * Stand-in for the EasyPermissions library's permission callbacks (its support-library builds are
 * not served): only the members this app calls.
 */
package pub.devrel.easypermissions;

import java.util.List;

/**
 * Unlike the library's EasyPermissions.PermissionCallbacks, this is a standalone interface and
 * does not extend OnRequestPermissionsResultCallback.
 */
public interface PermissionCallbacks {
    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
