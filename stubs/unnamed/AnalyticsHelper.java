package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for the maker's analytics: nothing is sent anywhere, events are only logged. */
public class AnalyticsHelper {
    public static void logEvent(Context context, String event) {
        Log.i("Analytics", "event " + event);
    }

    public static void trackPause(Activity activity) {
        Log.i("Analytics", "pause " + activity.getClass().getSimpleName());
    }

    public static void trackResume(Activity activity) {
        Log.i("Analytics", "resume " + activity.getClass().getSimpleName());
    }
}
