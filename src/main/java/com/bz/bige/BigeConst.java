/*
 * Compile-time switches: isDebug is logged when the activity is created, and isUseRenderTimer
 * decides whether the GL view starts its frame timer.
 */
package com.bz.bige;

public class BigeConst
{
	private BigeConst()
	{
	}

	public final static boolean isUseAccelerometer 	= false;
	public final static boolean isUseCallRing 		= false;
	public final static boolean isUseWakeLock 		= true;
	public final static boolean isUseRenderTimer 	= true;
	public final static boolean isDebug 			= false;
}
