package com.drarivik.ShouJiKong.AndroidDaemon.db.model;

/**
 * A model the market keeps in a file or the database (see DbModelStore): the common model with
 * the step DbModelStore takes before reading one in.
 */
public abstract class IDBModel extends com.drarivik.common.db.model.IDBModel {

	/** Clears the model before it is read in again. */
	public void prepare() {
		reset();
	}
}
