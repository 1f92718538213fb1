package com.dorvator.pipidao.zxing;

import android.os.AsyncTask;

/**
 * Lets callers start an AsyncTask without depending on how it is executed.
 */
public interface AsyncTaskExecInterface {

    /**
     * Execute the task with the given arguments.
     *
     * @see android.os.AsyncTask#execute(Object[])
     */
    <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
