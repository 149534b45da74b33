package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for Google's ad SDK entry point: there is no ad network here, so it only logs. */
public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "ads stand-in: initialize " + appId);
    }
}
