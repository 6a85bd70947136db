package com.drarivik.ShouJiKongService.server.v1;

/**
 * NetOrder is big-endian; HostOrder is the machine's own order.
 */
public enum ByteOrderType {
    NetOrder,
    HostOrder
}
