package com.drarivik.ShouJiKongService.server.v2;

public final  class SeqGenerator {
    private static final SeqGenerator instance = new SeqGenerator();

    private short counter = 0;

    public static final SeqGenerator getInstance(){
        return instance;
    }

    public synchronized short nextSeq(){
        return counter++;
    }

}
