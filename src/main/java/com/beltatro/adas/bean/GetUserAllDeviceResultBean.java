/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package com.beltatro.adas.bean;

public class GetUserAllDeviceResultBean {
}
