/*
 * Links push message keys, built from a mid and a type, to the notification ids that DbTextHelper
 * stores for them, and cancels those notifications when entries are dropped. addMessage inserts a
 * key, and when given id 0 it first evicts the oldest stored entry of that type through
 * removeOldestMatch. The remove methods cancel the notification before deleting the stored key.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbTextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PushMessageIdManager {
	
	private static PushMessageIdManager instance;

	public static PushMessageIdManager getInstance() {
		if (instance == null) {
			synchronized (PushMessageIdManager.class) {
				if (instance == null) {
					instance = new PushMessageIdManager();
				}
			}
		}
		return instance;
	}

	public PushMessageIdManager() {
		DbTextHelper.init();
	}

	public void removeMessage(int messageId, long mid, int type) {
		NotificationUtil.cancelNotification(messageId);
		String msgId = buildKey(mid, type);
		DbTextHelper.deleteByKey(msgId);
	}
	
	/**
	 * The stored id is looked up first; when the key is null or empty, or the lookup yields -1,
	 * nothing is cancelled or deleted.
	 */
	public void removeMessageByKey(String key) {
		int msgId = findMessageId(key);
		if (msgId != -1) {
			NotificationUtil.cancelNotification(msgId);
			DbTextHelper.deleteByKey(key);
		}
	}

	public String buildKey(long mid, int type) {
		// -1 in either part means no key is built, and null is returned.
		if (mid == -1 || type == -1) {
			return null;
		}
		
		return DbTextHelper.buildKey(mid, type);
	}

	public int addMessage(int messageId, long mid, int type) {
		// An id of 0 evicts the oldest same-type entry before the new key is inserted.
		if (messageId == 0) {
			removeOldestMatch(DbTextHelper.queryAll(), type);
		}
		String msgId = buildKey(mid, type);
		return DbTextHelper.insertKey(msgId);
	}

	public int findMessageId(String key) {
		if (key == null || key.length() == 0) {
			return -1;
		}
		
		return DbTextHelper.queryId(key);
	}

	/**
	 * The table maps each stored key to its notification id as a string. The mid is the text
	 * before the separator character that precedes the type at the end of the key. For example, type 7 and key
	 * "1024_7" give mid "1024".
	 */
	public void removeOldestMatch(HashMap<String, String> table, int type) {
		List<String> mids = new ArrayList<String>();
		HashMap<String, String> midsTable = new HashMap<String, String>();
		if (table != null && table.size() > 0) {
			Set<String> keys = table.keySet();
			for (String key : keys) {
				String c = String.valueOf(type);
				// endsWith alone is not enough: for type 7 the key "1024_17" also ends in "7", but
				// the character before that "7" is the digit 1, so the check below skips it.
				if (key.endsWith(c)) {
                    // 取类型前面的 mid 部分
                    int index = key.length() - c.length() - 1;
                    if(index >= 0 && !Character.isDigit(key.charAt(index))) {
                        String mid = key.substring(0, index);
                        mids.add(mid);
                        midsTable.put(mid, key);
                    }
				}
			}

			if (mids.size() > 0) {
				// After the numeric sort, index 0 holds the smallest mid, and its key leads to the
				// notification id cancelled below.
				Collections.sort(mids, new MessageIdComparator());
				String oldestMid = mids.get(0);
				String oldestMsgId = String.valueOf(midsTable.get(oldestMid));
				int notificationId = Integer.parseInt(String.valueOf(table.get(oldestMsgId)));
				NotificationUtil.cancelNotification(notificationId);
				DbTextHelper.deleteByKey(oldestMsgId);
				DbTextHelper.deleteByMid(oldestMid);
			}
		}
	}

}
