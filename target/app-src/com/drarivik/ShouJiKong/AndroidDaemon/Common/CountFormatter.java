package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

public class CountFormatter {

	/**
	 * lang 1 selects the alternate resources. Counts of 0 or less show as 0. From 10000 up, the
	 * count is shown in ten-thousands with one decimal, e.g. 123456 gives "12.3" followed by the
	 * unit string.
	 */
	public static String formatDownloadCount(Context context, int count, int lang){
		int localizedFormat = StringRes.count_format_default;
		int localizedNumStr = StringRes.count_unit_default;
		if(1 == lang){
			localizedFormat = StringRes.count_format_alternate;
			localizedNumStr = StringRes.count_unit_alternate;
		}

		if( count <= 0 )
		{
			return  context.getString(localizedFormat,0);
		}else if( count < 10000 )		{
			return  context.getString(localizedFormat, count);
		}else {
			return String.format("%.1f"+context.getString(localizedNumStr),
					((double)count)/10000.0);
		}
	}

}
