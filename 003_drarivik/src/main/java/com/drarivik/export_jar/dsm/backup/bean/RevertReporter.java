package com.drarivik.export_jar.dsm.backup.bean;

public class RevertReporter extends Reporter {

	public static final int STATUS_INPROGRESS	= 0;
	public static final int STATUS_SUCCESS 		= 1;
	public static final int STATUS_FAILED 		= 2;
	public static final int STATUS_CANCEL		= 3;
}
