// Stand-in for Play Core ReviewManagerFactory (short name b6.b_2): a(Context) = create. The
// in-app review is a Play Store service: its flow completes at once without showing anything,
// as the store does when it decides not to show the review card.
package b6;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;

public final class b_2 {

    public static ReviewManager a(Context context) {
        return new ReviewManager() {
            @Override
            public Task<a_2> b() {
                return new Task<>(new a_2(), true);
            }

            @Override
            public Task<Void> a(Activity activity, a_2 reviewInfo) {
                return new Task<>(null, true);
            }
        };
    }
}
