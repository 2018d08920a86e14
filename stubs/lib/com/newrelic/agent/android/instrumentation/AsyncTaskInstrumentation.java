// Stand-in for New Relic's AsyncTaskInstrumentation: does the plain call it wraps.
package com.newrelic.agent.android.instrumentation;

import android.os.AsyncTask;

public class AsyncTaskInstrumentation {

    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.execute(params);
    }
}
