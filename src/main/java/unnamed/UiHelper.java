package unnamed;

import android.app.Activity;
import android.graphics.Color;

/** The main screen's window style: a dark window behind the transparent system bars. */
public class UiHelper {
    public static void applyStyle(Activity activity) {
        activity.getWindow().getDecorView().setBackgroundColor(Color.rgb(24, 24, 28));
    }
}
