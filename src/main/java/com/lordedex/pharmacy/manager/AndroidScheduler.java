/*
 * Builds one shared Scheduler once, in a static field, so every call returns the same instance.
 */
package com.lordedex.pharmacy.manager;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

/**
 * An RxJava scheduler that runs its work on the main looper.
 */
public class AndroidScheduler {

    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            // Each task gets a new Handler on the main looper and is posted, so it runs later even
            // when submitted from the UI thread.
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
