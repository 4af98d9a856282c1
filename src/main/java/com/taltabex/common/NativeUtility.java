/*
 * Declares native file, folder and startup-task functions and adds Java overloads that fill in
 * defaults. The short EnqueAsyncStartupTask forms pass a fixed string from nString and an op type
 * of 0 unless one is given, and all of them end in the native four-argument form. EnqueStartupTask
 * wraps a Runnable into an action before handing it to the native queue.
 */
package com.taltabex.common;

public class NativeUtility {
    public static native boolean DeleteFileToRecycleBin(String path);

    public static native String GetTrashFolderPath();

    public static native boolean DeleteFolderWithContents(String folder, boolean askFirst, boolean justFiles);


    public static native String GetSongFolder();

    public static native void InitStartupStaticStuff();

    public static native void ClearStartupTasks();

    private static native void DoEnqueStartupTask(PerformActionOnThread.Action task, int opType);

    /**
     * Uses the same nString entry as the two-argument form, but keeps the caller's op type.
     */
    public static void EnqueAsyncStartupTask(PerformActionOnThread.Action action,
                                             PerformActionOnThread.Result result, int opType) {
        EnqueAsyncStartupTask(action, result, nString.get(58089), opType);
    }

    public static void EnqueAsyncStartupTask(PerformActionOnThread.Action action,
                                             PerformActionOnThread.Result result) {
        EnqueAsyncStartupTask(action, result, nString.get(58089), 0);
    }

    public static void EnqueAsyncStartupTask(PerformActionOnThread.Action action,
                                             PerformActionOnThread.Result result, String s) {
        EnqueAsyncStartupTask(action, result, s, 0);
    }

    public static native void EnqueAsyncStartupTask(PerformActionOnThread.Action action,
                                                    PerformActionOnThread.Result result, String s, int opType);

    public static void EnqueStartupTask(Runnable task) {
        EnqueStartupTask(task, 0);
    }

    /**
     * The Runnable is wrapped in an action that always returns true once run finishes, so a
     * wrapped task never reports failure.
     */
    public static void EnqueStartupTask(Runnable task, int type) {
        DoEnqueStartupTask(() -> {
            task.run();
            return true;
        }, type);
    }

    public static native void WaitUIAsyncTask();

    public static native void SerializeActionUIThread(PerformActionOnThread.SerializeAction action);

    public static native void PerformActionUIThread(PerformActionOnThread.Action action,
                                                    PerformActionOnThread.Result result,
                                                    String s);
}
