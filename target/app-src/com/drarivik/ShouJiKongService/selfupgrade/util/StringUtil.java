package com.drarivik.ShouJiKongService.selfupgrade.util;

import java.security.MessageDigest;

public class StringUtil{
	
    /**
     * Null input gives "", and so does any digest failure. The string is encoded with the platform
     * default charset.
     */
    public static String md5(String src)
    {
        String strDest = "";

        if (src == null)
        {
            strDest = "";
            return strDest;
        }

        MessageDigest digester = null;
        try
        {
            digester = MessageDigest.getInstance("MD5");
            digester.update(src.getBytes());
            byte[] tmp = digester.digest();

            strDest = toHex(tmp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return strDest;
    }
    
    /**
     * Produces lowercase hex with two characters per byte. A null or empty array returns null, not
     * "".
     */
    public static String toHex(byte[] digest) {
        String strDigest = null;
        int len;
    
        if ((null == digest) || ((len = digest.length) < 1)) {
            return strDigest;
        }
    
        int v;
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            // Masking gives 0..255 without the sign. Values below 16 get a leading zero, e.g. 0x0A
            // becomes "0a".
            v = digest[i] & 0xFF;
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        strDigest = sb.toString();
        return strDigest;
    }
    
    /**
     * 给指定的字符串拼接整数后缀<br>
     * 规则：整数不少于3位时，只取其最后3位，拼接在字符串尾部，用点号分隔；不足3位时原样返回字符串。<br>
     * 例如，1.3.0和88888，将会变为：1.3.0.888
     * 
     * @param verName 版本号
     * @param verCode 后缀整数
     * @return 拼接后的字符串
     */
    public static String appendNumberSuffix(String verName, int verCode){
    	String str = "";
    	// A code with fewer than 3 characters leaves verName unchanged, e.g. "1.3.0" with 42 stays
    	// "1.3.0". A minus sign counts as a character, so -123 appends "123".
    	String version = verCode + "";
    	int length = version.length();
    	if(length >= 3){
    		str = verName + "." + version.substring(length - 3, length);
    	}else{
    		str = verName;
    	}
    	return str;
    }
    
    
    /**
	 * 转换文件大小
	 * 
	 * @param fileS
	 * @return
	 */
	public static String formatFileSize(long fileS) {
		// Zero and negative sizes both give "0B".
		if (fileS < 1) return "0B";
		// Units run from largest to smallest, and the first divisor not above fileS picks the
		// unit, e.g. 1536 gives "1.5KB". Because the last divisor is 1, every fileS of 1 or more
		// returns inside the loop.
		long[] size = { 1024 * 1024 * 1024 * 1024L, 1024 * 1024 * 1024, 1024 * 1024, 1024, 1L };
		String[] unit = { "TB", "GB", "MB", "KB", "B" };

		for (int i = 0; i < size.length; i++) {
			long r = size[i];
			if (fileS >= r) return formatSize(fileS, r, 1, unit[i]);
		} 
		return null;
	}
    
    /**
	 * 保留n位小数
	 * 
	 * @param size
	 * @param r
	 * @param n
	 * @param str
	 * @return
	 */
	private static String formatSize(long size, long r, int n, String str) {
		double s = (double) size;
		if (r > 1) {
			// 转换当前单位
			double l = r;
			s = s / l;
		}
		// String.format uses the default locale, so the decimal separator can be a comma.
		return String.format("%." + n + "f%s", s, str);
	}
}
