// Stand-in for androidx.core NotificationCompat (short name u.i_2) and its Builder (i_2.e_2):
// the builder hands on to android.app.Notification.Builder.
package u;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class i_2 {

    public static class e_2 {
        private final Notification.Builder mBuilder;

        public e_2(Context context, String channelId) {
            mBuilder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        /** setContentTitle */
        public e_2 k(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        /** setTicker */
        public e_2 v(CharSequence ticker) {
            mBuilder.setTicker(ticker);
            return this;
        }

        /** setContentText */
        public e_2 j(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        /** setSmallIcon */
        public e_2 r(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        /** setLargeIcon */
        public e_2 n(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        /** setContentIntent */
        public e_2 i(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        /** setOngoing */
        public e_2 p(boolean ongoing) {
            mBuilder.setOngoing(ongoing);
            return this;
        }

        /** addAction */
        public e_2 a(int icon, CharSequence title, PendingIntent intent) {
            mBuilder.addAction(icon, title, intent);
            return this;
        }

        /** build */
        public Notification b() {
            return mBuilder.build();
        }
    }
}
