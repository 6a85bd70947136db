package com.drarivik.rootkeeper2;

public class ProtocolConstants {
    /**
     * Non-final static, so readers get its current value at runtime and it is not inlined.
     */
    public static int protocolVersion = 2;
}
