package com.drarivik.ShouJiKong.AndroidDaemon.framework.common;

import java.io.Serializable;

/**
 * Marks a bean that the market hands between screens and processes (in intents, Parcels and its
 * file cache), so it must stay serializable.
 */
public interface IDataBean extends Serializable {
}
