// Stand-in for Play services Task: an already finished operation, with a result or an exception.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    /** The result; the failure is thrown as X when it is one, else wrapped in an IllegalStateException. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (mException == null)
            return mResult;
        if (exceptionType.isInstance(mException))
            throw exceptionType.cast(mException);
        throw new IllegalStateException(mException);
    }
}
