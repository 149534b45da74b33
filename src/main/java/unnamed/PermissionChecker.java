/*
 * Static pass-throughs that send permission checks, permission requests and rationale queries to
 * the given Activity's own runtime-permission methods; the class keeps no state.
 */
package unnamed;

import android.app.Activity;

/** Runtime permission calls, over the Activity's own. */
public class PermissionChecker {
    public static int checkPermission(Activity activity, String permission) {
        // The result is the grant code the Activity reports for this one permission.
        return activity.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
