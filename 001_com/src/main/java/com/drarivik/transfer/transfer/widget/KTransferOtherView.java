package com.drarivik.transfer.transfer.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Row for a file of no known kind: the music row without artist and album, keyed on OtherViewState.
 */
public class KTransferOtherView extends KTransferMusicView {

	public KTransferOtherView(Context context) {
		this(context, null);
	}

	public KTransferOtherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hideArtistAlbum();
		setPlayVisible(false);
	}

	public void setState(OtherViewState state) {
		setState(MusicViewState.valueOf(state.name()));
	}
}
