/*
 * Replacement for the Android support library v4 (no served version has these calls): the calls
 * the app makes, handed on to the framework.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the support library, this always calls the API 23 method and has no fallback for
        // older versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
