package com.drarivik.ShouJiKongService.server.v2.stub;

final class IntHolder {
    public int value;
    public IntHolder() {
        this.value = 0;
    }
}
