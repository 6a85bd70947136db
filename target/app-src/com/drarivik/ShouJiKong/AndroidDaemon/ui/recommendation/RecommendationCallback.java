package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

/**
 * Declares no methods.
 */
public interface RecommendationCallback {
}
