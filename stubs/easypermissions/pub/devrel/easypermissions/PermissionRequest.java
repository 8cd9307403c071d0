/*
 * Stand-in for the EasyPermissions library's permission request (its support-library builds are
 * not served): the values the app's helper reads to ask for permissions.
 */
package pub.devrel.easypermissions;

import pub.devrel.easypermissions.helper.PermissionHelper;

public class PermissionRequest {
    private final PermissionHelper helper;
    private final String[] perms;
    private final int requestCode;
    private final String rationale;
    private final String positiveButtonText;
    private final String negativeButtonText;
    private final int theme;

    /**
     * Public in this stub. The library builds requests only through PermissionRequest.Builder,
     * which also supplies default rationale and button texts; no defaults are supplied here.
     */
    public PermissionRequest(PermissionHelper helper, String[] perms, int requestCode, String rationale,
                             String positiveButtonText, String negativeButtonText, int theme) {
        this.helper = helper;
        this.perms = perms.clone();
        this.requestCode = requestCode;
        this.rationale = rationale;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.theme = theme;
    }

    public PermissionHelper getHelper() {
        return helper;
    }

    public String[] getPerms() {
        return perms.clone();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getRationale() {
        return rationale;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public int getTheme() {
        return theme;
    }
}
