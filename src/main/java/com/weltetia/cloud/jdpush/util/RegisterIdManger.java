/*
 * Reads, checks and stores a register id made of 32 characters followed by a version number. It is
 * kept both in SPUtil memory and under the jd_push_registId preference.
 */
package com.weltetia.cloud.jdpush.util;

import android.content.Context;

public class RegisterIdManger {

	public static String GetRegisterId(Context context)
	{
		return SPUtil.getRegisterId() !=null ? SPUtil.getRegisterId() : SPUtil.getString(context, "jd_push_registId", "");
	}
	
	
	public static void DeleteOldRegisterId(Context context)
	{
		String registerId = GetRegisterId(context);
		if(registerId.length() <= 32)
		{
			return;
		}
		// A suffix below 2.1 clears both copies, for example 32 characters plus "2.0". A
		// non-numeric suffix throws NumberFormatException.
		String temp = registerId.substring(32);
		float version = Float.parseFloat(temp);
		float current_version = Float.parseFloat("2.1");
		if(version< current_version)
		{
			SPUtil.setRegisterId(null);
			SPUtil.putString(context, "jd_push_registId", null);
		}
	}
	
	public static void SaveRegisterId(Context context, String msg)
	{
		if(msg!=null)
		{
			// Only versions of 2.1 or higher are saved, and a message shorter than 32 characters
			// throws.
			String temp =  msg.substring(32);
			float version = Float.parseFloat(temp);
			float current_version = Float.parseFloat("2.1");
			if(version<current_version)
			{
				
			}else
			{
				SPUtil.setRegisterId(msg);
			    SPUtil.putString(context, "jd_push_registId", msg);
			}
		}
	}
}
