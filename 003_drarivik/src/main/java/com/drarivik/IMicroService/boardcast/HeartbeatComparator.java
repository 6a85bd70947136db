/*
 * Fixes the order in which connection listeners are called on a connect. For example, listeners of
 * classes named Beta and Alpha are ordered Beta first. The stored receiver reference plays no part
 * in the comparison.
 */
package com.drarivik.IMicroService.boardcast;

import com.drarivik.export_jar.framework.server.IClientConnEvent;

import java.util.Comparator;

final class HeartbeatComparator implements Comparator {
    final HeartbeatBroadcast owner;

    HeartbeatComparator(HeartbeatBroadcast heartbeatbroadcast) {
        owner = heartbeatbroadcast;
    }

    // Sorts by simple class name, descending.
    @Override
    public final int compare(Object obj, Object obj1) {
        IClientConnEvent app = (IClientConnEvent) obj;
        IClientConnEvent app1 = (IClientConnEvent) obj1;
        // Multiplying by -1 flips the sign of compareTo. Two listeners of the same class compare
        // as equal and keep their relative order, because Collections.sort is stable.
        return app.getClass().getSimpleName().compareTo(app1.getClass().getSimpleName()) * -1;
    }
}
