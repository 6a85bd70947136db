/*
 * Implements interface o by returning constants: five strings (two names ending in .dat, a library
 * path and two plain names) and four integers. No method reads or keeps any state.
 */
package com.drarivik.stat;

import com.cmcm.support.o;

public class SupportConfig implements o {
    @Override
    public String a() {
        return "kfmt_market.dat";
    }

    @Override
    public String b() {
        return "kctrl_market.dat";
    }

    @Override
    public String c() {
        return "/lib/libcmcm_support.so";
    }

    @Override
    public String d() {
        return "ksupport_market";
    }

    @Override
    public String e() {
        return "cmcm_support_market";
    }

    @Override
    public int f() {
        return 2000;
    }

    @Override
    public int g() {
        return 500;
    }

    @Override
    public int h() {
        return 300000;
    }

    @Override
    public int i() {
        return 1800000;
    }
}
