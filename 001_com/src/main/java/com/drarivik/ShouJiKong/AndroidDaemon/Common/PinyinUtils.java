/*
 * Turns a string into lowercase letters for matching. ASCII digits and letters are kept, with
 * capitals lowercased. Every other character becomes its first toneless pinyin reading from
 * pinyin4j, or is dropped when it has none. The output format is built on first use and kept in a
 * static field.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

	private static HanyuPinyinOutputFormat pinyinFormat = null;

	/**字符串转换成拼音**/
	public static String toPinyinLetters(String his)
	{
		if(his == null) return null;
		if(pinyinFormat==null)
		{
			pinyinFormat = new HanyuPinyinOutputFormat();
			pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		}

		StringBuilder builder = new StringBuilder();
		String str =null;
		// Any error on one character stops the loop and returns what was built so far; an
		// OutOfMemoryError also requests garbage collection.
		for(int i=0,len=his.length(); i<len&&len>0; i++)
		{
			try{
				char oneChar = his.charAt(i);
				if('0'<=oneChar&&oneChar<='9')
					builder.append(oneChar);
				else if('a' <= oneChar && oneChar <= 'z')
					builder.append(oneChar);
				else if('A' <= oneChar && oneChar <= 'Z')
					builder.append(Character.toLowerCase(oneChar));
				else
				{
					String[] pinying = PinyinHelper
							.toHanyuPinyinStringArray(oneChar, pinyinFormat);
					// Characters with several readings contribute only the first.
					if(pinying != null && pinying.length>0 && pinying[0]!=null)
					{
						builder.append(pinying[0]);
					}
				}
			}
			catch(OutOfMemoryError e){
				System.gc();
				break;
			}
			catch(BadHanyuPinyinOutputFormatCombination e)
			{
				Logger.e("PinYinUtil", e);
				break;
			}
			catch(NoSuchMethodError e){
				break;
			}
			catch (Exception e) {
				break;
			}
		}

		str = builder.toString();
		return str;
	}

}
