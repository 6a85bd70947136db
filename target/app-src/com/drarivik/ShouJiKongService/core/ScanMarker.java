package com.drarivik.ShouJiKongService.core;

public interface ScanMarker {
}
