package com.beltatro.adas.net.trafficPlay.task;

import rx.Observable;

/**
 * 网络请求任务队列
 */

public interface TaskQueue {

    //往任务队列插入任务
    <R> Observable<R> addTask(Task<R> task);

    //销毁任务队列
    void destroy();

}
