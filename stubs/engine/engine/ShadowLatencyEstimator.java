package engine;

import android.os.Handler;
import android.os.Looper;

import com.taltabex.studio.LatencyEstimator;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Engine stand-in for the latency measurement: each run plays nothing and reports, on the main
 * looper, the stand-in device's round trip of ROUND_TRIP samples (as the compensation, negative)
 * as a good result, or an error when the reference sweep is missing; after Shutdown it reports
 * the end, as the engine does.
 */
@Implements(LatencyEstimator.class)
public class ShadowLatencyEstimator {
    public static final int ROUND_TRIP = 480;
    @RealObject LatencyEstimator estimator;
    String reference;

    void Measure() {
        boolean ok = reference != null && new File(reference).length() > 0;
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(estimator, "ShowResultDialog",
                ReflectionHelpers.ClassParameter.from(int.class, ok ? -ROUND_TRIP : 0),
                ReflectionHelpers.ClassParameter.from(int.class, ok ? LatencyEstimator.LATENCY_MEASUREMENT_GOOD : LatencyEstimator.LATENCY_MEASUREMENT_ERROR)));
    }

    @Implementation
    protected long StartNativeTask(String reference) {
        this.reference = reference;
        Measure();
        return 1;
    }

    // A task handle of 0 is no task: nothing is measured and nothing ends.
    @Implementation
    protected void RepeatMeasurement(long task) {
        if (task != 0)
            Measure();
    }

    @Implementation protected void CancelNativeTask(long task) { }

    @Implementation
    protected void Shutdown(long task) {
        if (task != 0)
            new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(estimator, "OnShutdownComplete"));
    }
}
