package com.drarivik.transfer.transfer.global.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Audio entry. The text "<unknown>", in any case, is shown as a fixed placeholder label for both
 * album and artist.
 */
public class MusicBean extends MediaBean {

    private static final long serialVersionUID = 1L;

    protected String album;
    protected String artist;
    protected String albumArtPath;
    protected String title;
    protected long duration;
    protected int trackNumber;
    protected boolean favorite;
    protected int playCount = 0;

    public MusicBean() {
        super();
        mFileType = FILE_TYPE_AUDIO;
    }

    public static final Parcelable.Creator<MusicBean> CREATOR = new Parcelable.Creator<MusicBean>() {
        public MusicBean createFromParcel(Parcel in) {
            return createMusic(in);
        }

        public MusicBean[] newArray(int size) {
            return createMusicArray(size);
        }

        public MusicBean createMusic(Parcel in) {
            return new MusicBean(in);
        }

        public MusicBean[] createMusicArray(int size) {
            return new MusicBean[size];
        }
    };

    /**
     * Reads album, artist and duration after the base fields, matching writeToParcel.
     */
    public MusicBean(Parcel in) {
        super(in);
        // read back the fields written by writeToParcel, in the same order
        album = in.readString();
        artist = in.readString();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the base fields, in this order: album, artist, duration. The parcel
        // constructor must read them in the same order.
        out.writeString(album);
        out.writeString(artist);
        out.writeLong(duration);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAlbum(String album) {
        // The placeholder is applied on write. getAlbum also maps it, which covers values that
        // reach the field without going through this setter.
        if (album != null && album.equalsIgnoreCase("<unknown>")) {
            this.album = "未知专辑";
        } else {
            this.album = album;
        }
    }

    public String getAlbum() {
        return album != null && album.equalsIgnoreCase("<unknown>") ? "未知专辑" : album;
    }

    public String getArtist() {
        return artist != null && artist.equalsIgnoreCase("<unknown>") ? "佚名" : artist;
    }

    public void setArtist(String artist) {
        if (artist != null && artist.equalsIgnoreCase("<unknown>")) {
            this.artist = "佚名";
        } else {
            this.artist = artist;
        }
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setAlbumArtPath(String albumArtPath) {
        this.albumArtPath = albumArtPath;
    }

    /**
     * Uses this class's own title field, not the inherited mTitle.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

}
