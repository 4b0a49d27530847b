/*
 * A network request is identified by id and runs when start() is subscribed.
 */
package com.beltatro.adas.net.trafficPlay.task;

import rx.Observable;

/**
 * 网络任务 任何网络请求都是一个Task
 */

public interface Task<R> {
    String getTaskId();

    Observable<R> start();

}
