// Stand-in for the Facebook SDK's FacebookSdk: there is nothing to set up for the stand-ins.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void setApplicationId(String applicationId) {
    }

    public static void sdkInitialize(Context context) {
    }
}
