/*
 * Declares an empty class with no fields, methods or interfaces.
 */
package com.beltatro.adas.net.trafficPlay.presenter;

public class TrafficPlayPresenterImpl {
}
