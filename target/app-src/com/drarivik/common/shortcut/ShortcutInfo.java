package com.drarivik.common.shortcut;

import android.content.Intent;
import android.os.Parcelable;

/**
 * Shortcut信息，用于安装Shortcut，是ShortcutInstaller的参数，
 * 由ShortcutInfoBuilder提供构造所需的数据。
 */
public final class ShortcutInfo {
	private Intent intent;
	private String name;
	private Parcelable icon;
	private boolean duplicate = false;

	/**
	 * The tag is ignored. This is the only constructor reachable from the package.
	 */
	ShortcutInfo(ShortcutInfoBuilder builder, byte tag) {
		this(builder);
	}

	/**
	 * Copies the builder's fields, so later setter calls on the builder do not change this object.
	 * The Intent and icon objects are shared, not copied.
	 */
	private ShortcutInfo(ShortcutInfoBuilder builder) {
		intent = builder.intent;
		name = builder.name;
		icon = builder.icon;
		duplicate = builder.duplicate;
	}

	public final Intent getIntent() {
		return intent;
	}

	public final String getName() {
		return name;
	}

	public final Parcelable getIcon() {
		return icon;
	}

	public final boolean isDuplicate() {
		return duplicate;
	}
}
