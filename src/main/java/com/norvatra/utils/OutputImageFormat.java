/*
 * Lists three output image formats. toString returns the stored friendly name, which here matches
 * each constant's name.
 */
package com.norvatra.utils;

public enum OutputImageFormat {
	I420("I420"), NV21("NV21"), JPEG("JPEG");
	private String friendlyName;

	private OutputImageFormat(String friendlyName) 
	{
		this.friendlyName = friendlyName;
	}

	@Override
	public String toString() 
	{
		return friendlyName;
	}
}
