package com.beltatro.adas.net.trafficPlay.task;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

/**
 * Runs the tasks' start() observables one after another, in the order they were added. A task
 * begins once the one before it has ended, whether that one completed or failed; destroy() ends
 * the tasks still running or waiting.
 */
public class RxJavaBasedTaskQueue implements TaskQueue {
    private final PublishSubject<Object> destroySignal = PublishSubject.create();
    private Observable<?> tail = Observable.empty();

    @Override
    public synchronized <R> Observable<R> addTask(final Task<R> task) {
        Observable<R> run = tail.toCompletable().onErrorComplete()
                .andThen(Observable.defer(new Func0<Observable<R>>() {
                    @Override
                    public Observable<R> call() {
                        return task.start();
                    }
                }))
                .takeUntil(destroySignal)
                .cache();
        tail = run;
        return run;
    }

    @Override
    public synchronized void destroy() {
        destroySignal.onNext(null);
        tail = Observable.empty();
    }
}
