package com.drarivik.ShouJiKong.AndroidDaemon.logic.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconView;

import java.util.HashSet;
import java.util.Set;

/**
 * A decoded image kept in ResourceCache: the bitmap with the index, key and image type it was
 * loaded for. Each show call records the id of the page that shows it (its reference level); the
 * cache drops the image once no page references it any more and recycles it then.
 */
public class CachedBitmap {
	private final Bitmap bitmap;
	private final int index;
	private final String key;
	private final int type;
	private final Set<Integer> references = new HashSet<Integer>();

	public CachedBitmap(Bitmap bitmap, int index, String key, int type) {
		this.bitmap = bitmap;
		this.index = index;
		this.key = key;
		this.type = type;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getIndex() {
		return index;
	}

	public String getKey() {
		return key;
	}

	public int getType() {
		return type;
	}

	public boolean isRecycled() {
		return bitmap == null || bitmap.isRecycled();
	}

	public synchronized void showOnImageView(ImageView view, int level) {
		references.add(level);
		view.setImageBitmap(bitmap);
	}

	public void applyTo(ImageView view, int level) {
		showOnImageView(view, level);
	}

	public synchronized void showOnIconView(AppIconView view, int level) {
		references.add(level);
		view.setUserBitmap(bitmap);
	}

	public synchronized void showOnIconImageView(AppIconImageViewNew view, int level) {
		references.add(level);
		view.setUserBitmap(bitmap);
	}

	public synchronized void showOnCardView(AppCardViewNew view, int level) {
		references.add(level);
		view.setCurrentBitmap(bitmap);
	}

	public synchronized void clearReferences() {
		references.clear();
	}

	/** Drops the reference of one page; true when no page references the image any more. */
	public synchronized boolean removeReferences(int level) {
		references.remove(level);
		return references.isEmpty();
	}

	public synchronized void recycleIfUnused() {
		if (references.isEmpty() && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
