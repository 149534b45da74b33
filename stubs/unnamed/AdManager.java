package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;

/**
 * Stand-in for the maker's ad and consent library. No ad ever loads, the user is never premium,
 * and consent shows no form and reports a denial.
 */
public class AdManager {
    public static boolean isPremium(Activity activity) {
        return false;
    }

    public static void loadInterstitialAd(Activity activity, String unitId, boolean showOnLoad,
            InterstitialListener listener) {
        listener.onAdFailedToLoad();
    }

    public static void loadBannerAd(Activity activity, LinearLayout container, String unitId,
            BannerListener listener) {
    }

    public static void requestConsent(Activity activity, int requestCode, boolean a, boolean b,
            boolean c, boolean d, PermissionFlowListener listener) {
        listener.onDenied();
    }

    /** Asks whether to exit; confirming tells the activity's AdCloseListener. */
    public static void showExitDialog(final Activity activity, boolean withAd) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    ((AdCloseListener) activity).onCloseAd();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showExitDialog(Activity activity) {
        activity.finish();
    }

    public static void onActivityCreate(Activity activity) {
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityDestroy() {
    }
}
