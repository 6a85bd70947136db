package com.drarivik.common.db;

/**
 * Final class that declares no members.
 */
public final class ModelSwitches {
}
