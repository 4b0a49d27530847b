/*
 * Generic one-method callback that receives a single value of type T.
 */
package com.norvatra.net;

public interface SubscriberOnNextListener<T> {
    void onNext(T t) ;
}
