/*
 * Persistable model holding the highest private and public mid, stored as Java Properties text
 * under the keys MaxPrivateMid and MaxPublicMid. The value -1 marks a field as unset, both at
 * construction and after reset.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;
import com.drarivik.common.db.model.IDBModel.ModelType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PushMessageIdState extends IDBModel {

    public PushMessageIdState() {
        this.modelType = ModelType.Model_PushMessageID;
    }

    private long maxPrivateMid = -1;
    private long maxPublicMid = -1;

    @Override
    public void readFrom(DataInputStream data) throws IOException {
        Properties p = new Properties();

        // A key missing from the stream leaves its field as it was, so a stream with only
        // MaxPublicMid keeps maxPrivateMid unchanged; a non-numeric value throws
        // NumberFormatException.
        p.load(data);

        if (p.getProperty("MaxPrivateMid") != null) {
            this.maxPrivateMid = Long.valueOf(p.getProperty("MaxPrivateMid"));
        }

        if (p.getProperty("MaxPublicMid") != null) {
            this.maxPublicMid = Long.valueOf(p.getProperty("MaxPublicMid"));
        }
    }

	@Override
	public void writeTo(DataOutputStream data) throws IOException {
        Properties p = new Properties();

		// Both keys are always written, -1 included, so a later readFrom restores unset values
		// too.
		p.setProperty("MaxPrivateMid", String.valueOf(this.maxPrivateMid));
		p.setProperty("MaxPublicMid", String.valueOf(this.maxPublicMid));
		p.store(data, null);
	}

	@Override
	public void reset() {
        this.maxPrivateMid = -1;
        this.maxPublicMid = -1;
	}
	
	public long getMaxPrivateMid() {
		return maxPrivateMid;
	}
	public void setMaxPrivateMid(long maxPrivateMid) {
		this.maxPrivateMid = maxPrivateMid;
	}
	public long getMaxPublicMid() {
		return maxPublicMid;
	}
	public void setMaxPublicMid(long maxPublicMid) {
		this.maxPublicMid = maxPublicMid;
	}


}
