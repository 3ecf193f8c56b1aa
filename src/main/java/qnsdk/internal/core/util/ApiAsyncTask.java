/*
 * Wraps AsyncTask so that each hook a subclass writes receives a live owner. The three framework
 * callbacks are final, so overriding cannot bypass the owner check.
 */
package qnsdk.internal.core.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * A background task for an owner that it holds only weakly: the hooks get the owner and are
 * skipped once it is gone. doInBackground runs off the main thread, the other two on it.
 */
public abstract class ApiAsyncTask<Params, Progress, Result, Owner> extends AsyncTask<Params, Progress, Result> {
    private final WeakReference<Owner> ownerRef;

    public ApiAsyncTask(Owner owner) {
        // Only a weak reference, so a running task doesn't keep the owner from being
        // garbage-collected; the owner may vanish between any two hooks.
        ownerRef = new WeakReference<>(owner);
    }

    protected abstract Result doInBackground(Owner owner, Params... params);

    protected abstract void onPreExecute(Owner owner);

    protected abstract void onPostExecute(Owner owner, Result result);

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        Owner owner = ownerRef.get();
        // When the owner has been collected, no work runs and null becomes the task's result.
        return owner == null ? null : doInBackground(owner, params);
    }

    @Override
    protected final void onPreExecute() {
        Owner owner = ownerRef.get();
        if (owner != null) {
            onPreExecute(owner);
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        Owner owner = ownerRef.get();
        if (owner != null) {
            onPostExecute(owner, result);
        }
    }
}
