package com.drarivik.ShouJiKongService.checksum;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IpMask {
    private static final Pattern IP_PATTERN = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

    private static int parseIpv4(String addr) {
        Matcher match = IP_PATTERN.matcher(addr);
        if (match.matches()) {
            int addrInt = 0;
            for (int i = 1; i <= 4; i++) {
                int n = Integer.parseInt(match.group(i));
                if (n < 0 || n > 255) {
                    throw new IllegalArgumentException("Value [" + n + "] not in range (-1,255]");
                }
                addrInt |= (n & 255) << ((4 - i) * 8);
            }
            return addrInt;
        }
        throw new IllegalArgumentException("Could not parse [" + addr + "]");
    }

    public static String toCidr(String ip, String mask) {
        try {
            // the prefix length is the number of set bits in the mask
            int n = parseIpv4(mask);
            n -= (n >>> 1) & 1431655765;
            n = ((n >>> 2) & 858993459) + (n & 858993459);
            n = (n + (n >>> 4)) & 252645135;
            n = n + (n >>> 8);
            return ip + "/" + ((n + (n >>> 16)) & 63);
        } catch (Exception e) {
            return ip + "/0";
        }
    }
}
