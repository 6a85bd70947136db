package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Each nullable value is written with a one-byte flag in front (1 present, 0 null). Reads must use
 * the matching methods in the same order.
 */
public class ParcelWrapper {

	private Parcel parcel = null;

	public ParcelWrapper(Parcel parcel) {
		this.parcel = parcel;
	}

	public void writeBoolean(boolean value) {
		parcel.writeByte((byte) (value ? 1 : 0));
	}

	/**
	 * Any byte other than 1 reads as false.
	 */
	public boolean readBoolean() {
		return parcel.readByte() == 1;
	}

	/**
	 * Reads a raw byte with no presence flag.
	 */
	public byte readByte() {
		return parcel.readByte();
	}

	public void writeByteArray(byte[] value) {
		parcel.writeByte((byte) (value != null ? 1 : 0));
		if (value != null) {
			parcel.writeByteArray(value);
		}
	}

	public byte[] readByteArray() {
		byte flag = parcel.readByte();
		if(flag == 1){
			return parcel.createByteArray();
		}
		return null;
	}

	/**
	 * A short takes a full int slot, so it must be read back with readShort.
	 */
	public void writeShort(short value) {
		parcel.writeInt(value);
	}

	public short readShort() {
		return (short) parcel.readInt();
	}

	public void writeInt(int value) {
		parcel.writeInt(value);
	}

	public int readInt() {
		return parcel.readInt();
	}

	public void writeLong(long value) {
		parcel.writeLong(value);
	}

	public long readLong() {
		return parcel.readLong();
	}

	public void writeString(String value) {
		parcel.writeByte((byte) (value == null ? 0 : 1));
		if (value != null) {
			parcel.writeString(value);
		}
	}

	public String readString() {
		return parcel.readByte() == 1 ? parcel.readString() : null;
	}

	public void writeParcelable(Parcelable value, int flags) {
		parcel.writeByte((byte) (value == null ? 0 : 1));
		if (value != null) {
			parcel.writeParcelable(value, flags);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Parcelable> T readParcelable(ClassLoader loader) {
		return parcel.readByte() == 1 ? (T) parcel.readParcelable(loader)
				: null;
	}

}
