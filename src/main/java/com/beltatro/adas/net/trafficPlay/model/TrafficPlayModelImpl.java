/*
 * Declares TrafficPlayModelImpl, a class with no fields or methods.
 */
package com.beltatro.adas.net.trafficPlay.model;

public class TrafficPlayModelImpl {

}
