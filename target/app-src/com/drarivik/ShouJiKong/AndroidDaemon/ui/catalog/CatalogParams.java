package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import java.io.Serializable;

/**
 * Serializable because SubcatalogFragment stores it in its saved instance state.
 */
public class CatalogParams implements Serializable {
	
	/**
	 * 子目录ID
	 */
	private int subCatalogId;
	
	/**
	 * 目录名称
	 */
	private String catalogName;

	/**
	 * 目录ID
	 */
	private int catalogId;
	
	/**
	 * A non-zero value is used as the fragment's catalogId.
	 */
	public int defaultSort = 0;

	public int getSubCatalogId() {
		return subCatalogId;
	}

	public void setSubCatalogId(int subCatalogId) {
		this.subCatalogId = subCatalogId;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public int getCatalogId() {
		return catalogId;
	}

	public void setCatalogIdValue(int catalogId) {
		this.catalogId = catalogId;
	}
	
}
