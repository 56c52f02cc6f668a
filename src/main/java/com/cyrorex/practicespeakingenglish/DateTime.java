/*
 * Gives the current date and time and formats dates with the shared formatter in Common.
 */
package com.cyrorex.practicespeakingenglish;

import java.util.Calendar;
import java.util.Date;

public class DateTime
{

	public static Date GetNow()
	{
		return Calendar.getInstance().getTime();
	}

	public static String DateToString(Date date)
	{
		return Common.sdf.format(date);
	}
}
