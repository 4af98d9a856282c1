/*
 * Static entry points that hand work to NativeUtility for the UI thread. The shorter Perform
 * overloads supply a no-op Result and the string from nString.get(58089) as the permission
 * argument. Serialize queues SerializeAction work in call order.
 */
package com.taltabex.common;

import java.util.ArrayDeque;

public class PerformActionOnThread
{
    public static void WaitUIAsyncTask()
    {
        NativeUtility.WaitUIAsyncTask();
    }

    static ArrayDeque<PerformActionOnThread.Action> pendingActions =  new ArrayDeque<PerformActionOnThread.Action>();

    public interface Action
    {
        boolean Run();
    }


    public interface Result {
        void Continue(boolean result);
    }
    public interface SerializeAction {
        void Run();
    }

    public static void Perform(final PerformActionOnThread.Action action)
    {
        Perform(action, new PerformActionOnThread.Result() {
            @Override
            public void Continue(boolean result) {

            }
        }, nString.get(58089));
    }

    public static void Perform(final PerformActionOnThread.Action action, final PerformActionOnThread.Result result)
    {
        Perform(action, result, nString.get(58089));
    }

    public static void Perform(final PerformActionOnThread.Action action, final PerformActionOnThread.Result result,
    final String androidPermission)
    {
        NativeUtility.PerformActionUIThread(action, result, androidPermission);
    }
    /**
     * NativeView runs its surface create, change and destroy steps through this.
     */
    public static void Serialize(SerializeAction action)
    {
        NativeUtility.SerializeActionUIThread(action);
    }
}
