// Stand-in for Play Core Task: an already finished operation. a(listener) = addOnCompleteListener
// (the listener runs on the main thread), g() = isSuccessful, e() = getResult.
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

    /** addOnCompleteListener */
    public Task<ResultT> a(final OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** isSuccessful */
    public boolean g() {
        return mSuccessful;
    }

    /** getResult */
    public ResultT e() {
        return mResult;
    }
}
