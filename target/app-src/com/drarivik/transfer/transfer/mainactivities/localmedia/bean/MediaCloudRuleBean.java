package com.drarivik.transfer.transfer.mainactivities.localmedia.bean;

import java.util.ArrayList;
import java.util.List;

public class MediaCloudRuleBean {
	/**
	 * The list starts empty, so getContent is non-null unless setContent(null) is called.
	 */
	private List<ContentBean> content = new ArrayList<>();

	public List<ContentBean> getContent() {
		return content;
	}

	public void setContent(List<ContentBean> content) {
		this.content = content;
	}

	public static class ContentBean {
		String package_name;
		String names;
		/**
		 * An entry counts as valid unless it is set false.
		 */
		boolean valid = true;

		public String getPackage_name() {
			return package_name;
		}

		public void setPackage_name(String package_name) {
			this.package_name = package_name;
		}

		public String getNames() {
			return names;
		}

		public void setNames(String names) {
			this.names = names;
		}

		public boolean isValid() {
			return valid;
		}

		public void setValid(boolean valid) {
			this.valid = valid;
		}
	}
}
