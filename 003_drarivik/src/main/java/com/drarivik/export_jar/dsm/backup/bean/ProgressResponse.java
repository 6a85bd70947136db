package com.drarivik.export_jar.dsm.backup.bean;

public class ProgressResponse extends DeployResponse {

	private Reporter data;

	public ProgressResponse(String message) {
		super(message);
	}

	public Reporter getData() {
		return data;
	}

	public void setData(Reporter data) {
		this.data = data;
	}
}
