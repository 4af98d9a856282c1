package com.taltabex.songtree;

import android.app.Activity;

import com.taltabex.studio.LatencyEstimator;

/**
 * The recorder's latency estimation: shows the estimator and closes it when it is no longer
 * wanted (the input device changed, the recorder went away).
 */
public class RecorderHelper {
    LatencyEstimator estimator = null;

    public void ShowLatencyEstimator(Activity activity, boolean modal) {
        DismissLatencyEstimationDialog();
        estimator = LatencyEstimator.Show(activity, modal);
    }

    public void DismissLatencyEstimationDialog() {
        if (estimator != null)
            estimator.Dismiss();
        estimator = null;
    }

    /** A measurement made on the previous input device is of no use. */
    public void OnDeviceChanged() {
        DismissLatencyEstimationDialog();
    }

    public void OnDestroyView() {
        DismissLatencyEstimationDialog();
    }
}
