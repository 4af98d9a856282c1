package engine;

import android.os.Handler;
import android.os.Looper;
import com.taltabex.common.NativeUtility;
import com.taltabex.common.PerformActionOnThread;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for NativeUtility's task queues: every action runs on the main looper in the
 * order it was handed in, and its result goes to its callback there.
 */
@Implements(NativeUtility.class)
public class ShadowNativeUtility {
    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    @Implementation
    protected static void DoEnqueStartupTask(PerformActionOnThread.Action task, int opType) {
        main().post(task::Run);
    }

    @Implementation
    public static void SerializeActionUIThread(PerformActionOnThread.SerializeAction action) {
        main().post(action::Run);
    }

    @Implementation
    public static void PerformActionUIThread(PerformActionOnThread.Action action,
                                             PerformActionOnThread.Result result, String s) {
        main().post(() -> result.Continue(action.Run()));
    }

    @Implementation
    public static void EnqueAsyncStartupTask(PerformActionOnThread.Action action,
                                             PerformActionOnThread.Result result, String s, int opType) {
        PerformActionUIThread(action, result, s);
    }
}
