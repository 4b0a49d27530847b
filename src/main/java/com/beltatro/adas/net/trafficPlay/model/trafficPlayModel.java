/*
 * Declares an empty interface with no methods for the traffic play model.
 */
package com.beltatro.adas.net.trafficPlay.model;

public interface trafficPlayModel {
}
