package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

/**
 * Declares no members or behavior.
 */
class HomeCatalogAdapter$1 {
}
