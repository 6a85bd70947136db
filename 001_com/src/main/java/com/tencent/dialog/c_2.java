/*
 * Subclass of h that holds the a_2 instance it receives in a final field.
 */
package com.tencent.dialog;

class c_2 extends h {

    final a_2 a;

    c_2(a_2 manager) {
        super();
        this.a = manager;
    }
}
