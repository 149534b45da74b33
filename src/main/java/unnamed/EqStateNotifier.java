package unnamed;

import android.content.Context;
import android.content.Intent;

/** Tells others whether the EQ is on, by a broadcast under the app's package name. */
public class EqStateNotifier {
    public static final String ACTION = AppConstants.packageName + ".eq_state";
    public static final String EXTRA_ENABLED = "eq_enabled";

    public void notifyState(Context context, boolean enabled) {
        context.sendBroadcast(new Intent(ACTION).setPackage(AppConstants.packageName)
                .putExtra(EXTRA_ENABLED, enabled));
    }
}
