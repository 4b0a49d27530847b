/*
 * Declares an empty presenter interface that has no methods yet.
 */
package com.beltatro.adas.net.trafficPlay.presenter;

public interface TrafficPlayPresenter {
}
