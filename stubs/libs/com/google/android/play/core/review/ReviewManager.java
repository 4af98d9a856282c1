// Stand-in for Play Core ReviewManager: b() = requestReviewFlow, a(activity, info) =
// launchReviewFlow.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {
    Task<b6.a_2> b();

    Task<Void> a(Activity activity, b6.a_2 reviewInfo);
}
