package com.drarivik.transfer.transfer.mainactivities.history.model;

/**
 * Plain data holder for a history entry. checked starts false and changes only through setChecked.
 */
public class HistoryRecord {
	private int id;
	private String name;
	private int type;
	private int status;
	private boolean checked = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
