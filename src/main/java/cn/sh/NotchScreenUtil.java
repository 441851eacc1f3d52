package cn.sh;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class NotchScreenUtil {
    /** vivo's feature flag for a notch, asked through android.util.FtFeature. */
    private static final int VIVO_NOTCH = 0x20;

    /** Whether the activity's window has a display cutout. */
    public static boolean checkNotchScreen(Context context) {
        return context instanceof Activity && hasCutout(((Activity) context).getWindow().getDecorView());
    }

    /** vivo's own flag where the system has it, else the view's display cutout. */
    public static boolean vivoCheckNotchScreen(Context context, View view) {
        try {
            Class<?> ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            // The method is static, so the receiver argument is ignored. Any failure, such as the
            // class missing on other brands, falls back to the cutout check.
            return (boolean) isFeatureSupport.invoke(ftFeature, VIVO_NOTCH);
        } catch (Exception e) {
            return hasCutout(view);
        }
    }

    private static boolean hasCutout(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        // Insets are null until the view is attached, so a cutout reads as absent before then.
        return insets != null && insets.getDisplayCutout() != null;
    }
}
