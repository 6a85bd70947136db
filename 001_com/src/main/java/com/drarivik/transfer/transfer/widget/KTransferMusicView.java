package com.drarivik.transfer.transfer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.transfer.DeviceIconRes;

/**
 * Row for one song (name, artist/album, size) in the send, receive and history lists. Like the app
 * row, its state picks which of progress bar, idle icon and error mark is shown.
 */
public class KTransferMusicView extends RelativeLayout implements TransferItemView {
	private TextView nameView;
	private TextView detailView;
	private TextView sizeView;
	private KFileProgressBar progressBar;
	private ImageView idleIcon;
	private View errorLayout;
	private ImageView actionIcon;
	private View playButton;
	private View openButton;
	private View divider;
	private String artist;
	private String album;
	private String filePath;
	private MusicViewState state = MusicViewState.IDLE;
	OnClickListener clickListener = null;

	public KTransferMusicView(Context context) {
		this(context, null);
	}

	public KTransferMusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.transfer_music_view, this, true);
		nameView = (TextView) findViewById(R.id.music_name);
		detailView = (TextView) findViewById(R.id.music_detail);
		sizeView = (TextView) findViewById(R.id.music_size);
		progressBar = (KFileProgressBar) findViewById(R.id.music_progress);
		idleIcon = (ImageView) findViewById(R.id.music_idle_icon);
		errorLayout = findViewById(R.id.music_error);
		actionIcon = (ImageView) findViewById(R.id.music_action);
		playButton = findViewById(R.id.music_play);
		openButton = findViewById(R.id.music_open);
		divider = findViewById(R.id.music_divider);
		actionIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(KTransferMusicView.this);
				}
			}
		});
		setState(MusicViewState.IDLE, true);
	}

	public void setClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	public void setState(MusicViewState state) {
		setState(state, false);
	}

	private void setState(MusicViewState state, boolean force) {
		if (this.state == state && !force) {
			return;
		}
		this.state = state;
		progressBar.setVisibility(state == MusicViewState.DOING ? VISIBLE : INVISIBLE);
		idleIcon.setVisibility(state == MusicViewState.IDLE ? VISIBLE : INVISIBLE);
		errorLayout.setVisibility(state == MusicViewState.ERROR ? VISIBLE : INVISIBLE);
		postInvalidate();
	}

	/** Progress shows only while DOING. */
	public void setProgress(int progress) {
		if (state == MusicViewState.DOING) {
			progressBar.setProgress(progress);
		}
	}

	public void setNameText(String text) {
		nameView.setText(text);
	}

	public void setName(String text) {
		setNameText(text);
	}

	public void setTitle(String text) {
		setNameText(text);
	}

	public void setSizeText(String text) {
		sizeView.setText(text);
	}

	public void setArtistText(String text) {
		artist = text;
		showDetail();
	}

	public void setArtist(String text) {
		setArtistText(text);
	}

	public void setAlbumText(String text) {
		album = text;
		showDetail();
	}

	public void setAlbum(String text) {
		setAlbumText(text);
	}

	private void showDetail() {
		StringBuilder sb = new StringBuilder();
		if (artist != null && artist.length() > 0) {
			sb.append(artist);
		}
		if (album != null && album.length() > 0) {
			sb.append(sb.length() > 0 ? " - " : "").append(album);
		}
		detailView.setText(sb.toString());
		detailView.setVisibility(VISIBLE);
	}

	public void resetDetailText() {
		artist = null;
		album = null;
		detailView.setText("");
	}

	public void hideArtistAlbum() {
		detailView.setVisibility(GONE);
	}

	public void setFilePath(String path) {
		filePath = path;
	}

	public void setPath(String path) {
		filePath = path;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setActionVisible(boolean visible) {
		actionIcon.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setActionIcon(boolean isDelete) {
		actionIcon.setImageResource(isDelete ? DeviceIconRes.actionIconDelete : DeviceIconRes.actionIconNormal);
	}

	public void setCheckable(boolean checkable) {
		setActionVisible(checkable);
	}

	public void setPlayVisible(boolean visible) {
		playButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOpenVisible(boolean visible) {
		openButton.setVisibility(visible ? VISIBLE : GONE);
	}

	/** In content mode the row shows only its texts, without the state marks. */
	public void setContentMode(boolean contentMode) {
		findViewById(R.id.music_state_area).setVisibility(contentMode ? GONE : VISIBLE);
	}

	public void setLastItem(boolean last) {
		divider.setVisibility(last ? GONE : VISIBLE);
	}
}
