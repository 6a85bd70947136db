package com.drarivik.transfer.kmq;

import com.drarivik.transfer.common.stat.StatReporter;

/**
 * Each run sends one access-limit stat report and keeps no state.
 */
final class AccessLimitTask implements Runnable {

    @Override
    public void run() {
        StatReporter.reportAccessLimit((byte) 2);
    }

}
