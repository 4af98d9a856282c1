// Stand-in for androidx.core ContextCompat: each helper hands on to the framework Context.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

import java.io.File;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Unlike androidx, a null permission is not rejected with IllegalArgumentException.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
