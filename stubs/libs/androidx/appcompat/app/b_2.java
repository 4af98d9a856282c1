// Stand-in for androidx.appcompat AlertDialog (short name b_2) and its Builder (b_2.a_2):
// the builder hands on to android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class b_2 {

    public static class a_2 {
        private final AlertDialog.Builder mBuilder;

        public a_2(Context context, int themeResId) {
            mBuilder = new AlertDialog.Builder(context, themeResId);
        }

        /** setTitle(int) */
        public a_2 i(int titleId) {
            mBuilder.setTitle(titleId);
            return this;
        }

        /** setItems(CharSequence[], OnClickListener) */
        public a_2 f(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mBuilder.setItems(items, listener);
            return this;
        }

        /** show() */
        public AlertDialog k() {
            return mBuilder.show();
        }
    }
}
