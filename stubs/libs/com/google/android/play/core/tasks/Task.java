// Stand-in for Play Core Task: an already finished operation. addOnCompleteListener runs the
// listener on the main thread.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT mResult;
    private final boolean mSuccessful;

    public Task(ResultT result, boolean successful) {
        mResult = result;
        mSuccessful = successful;
    }

    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public ResultT getResult() {
        return mResult;
    }
}
