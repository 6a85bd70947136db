package com.drarivik.transfer.transfer.mainactivities.history.db;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.TableBase;

public class SendHistoryListTable extends TableBase {
	/**
	 * No num_of_other column here, unlike recv_history_list. COLUMNS follows the create order.
	 */
	public static final String[] COLUMNS = new String[] { "id", "start_time",
			"dev_name", "num_of_image", "num_of_video", "num_of_audio",
			"num_of_app", "thumb_path", "raw_data" };

	public static String getCreateSql() {
		return createTable("send_history_list", "id",
				"INTEGER PRIMARY KEY AUTOINCREMENT", "start_time", "LONG",
				"dev_name", "TEXT", "num_of_image", "INT", "num_of_video",
				"INT", "num_of_audio", "INT", "num_of_app", "INT",
				"thumb_path", "TEXT", "raw_data", "BLOB");
	}
}
