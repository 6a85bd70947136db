package com.cmcm.support;

/**
 * Stand-in for the settings interface of the cmcm support (statistics) SDK, as SupportConfig
 * implements it: data file names, library path, names and four limits.
 */
public interface o {
    String a();

    String b();

    String c();

    String d();

    String e();

    int f();

    int g();

    int h();

    int i();
}
