package unnamed;

import android.os.SystemClock;

/** Drops taps that come too soon after the last accepted one. */
public class ClickThrottle {
    private static long lastAccepted = -1;

    /** True when the last accepted tap was less than ms ago; otherwise this tap is accepted. */
    public static boolean isThrottled(long ms) {
        long now = SystemClock.uptimeMillis();
        if (lastAccepted >= 0 && now - lastAccepted < ms) {
            return true;
        }
        lastAccepted = now;
        return false;
    }
}
