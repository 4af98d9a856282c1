// Stand-in for androidx.core ActivityCompat (short name u.a_2): the permission helpers hand on
// to the framework Activity.
package u;

import android.app.Activity;

public class a_2 {

    /** shouldShowRequestPermissionRationale(Activity, String) */
    public static boolean p(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** requestPermissions(Activity, String[], int) */
    public static void o(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
