package com.drarivik.common.shortcut;

import android.content.Intent;
import android.os.Parcelable;

/**
 * 构造Shortcut插入信息，ShortcutInfo的Builder
 */
public final class ShortcutInfoBuilder {
	/**
	 * Package-visible so ShortcutInfo can read them directly.
	 */
	Intent intent;
	Parcelable icon;
	String name;
	boolean duplicate = false;

	public ShortcutInfoBuilder() {
	}

	public final ShortcutInfoBuilder setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	public final ShortcutInfoBuilder setIcon(Parcelable icon) {
		this.icon = icon;
		return this;
	}

	public final ShortcutInfoBuilder setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Sets the default value again. Sent as the "duplicate" extra, false asks the launcher not to
	 * add a second copy.
	 */
	public final ShortcutInfoBuilder disableDuplicate() {
		this.duplicate = false;
		return this;
	}

}
