package com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog;

/**
 * What one of the market's dialogs shows (title, message and sub-message, the texts of its two
 * buttons), which of the dialog layouts it uses, and the object it is about.
 */
public class DialogConfig {
	public String title;
	public String message;
	public String subMessage;
	public String positiveText;
	public String negativeText;
	public int index;
	public Object data;
}
