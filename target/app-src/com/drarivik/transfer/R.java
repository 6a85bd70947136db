package com.drarivik.transfer;

public final class R {
}
