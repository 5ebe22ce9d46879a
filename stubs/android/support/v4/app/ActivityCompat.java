// Stand-in for the support library's ActivityCompat (support-v4), which no registry here serves:
// hands both calls on to the framework's own permission calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

/**
 * Unlike ActivityCompat, this needs API 23.
 */
public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
