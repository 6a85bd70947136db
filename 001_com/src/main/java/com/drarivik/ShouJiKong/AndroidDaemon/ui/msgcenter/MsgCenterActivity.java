/*
 * Shows the message center screen: push records read from the database, split into current
 * messages and at most three expired ones. onCreate registers with PushRecordManager so its
 * refresh callback reloads the list. onResume reloads the list and reports a tab-show event, and
 * onDestroy unregisters. notifyDataSet sorts the records newest first, filters them and hands both
 * groups to MsgCenterAdapter. A title click and the back key both close the screen through
 * UiInstance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.msgcenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecord;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushService;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.RefreshListener;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MsgCenterActivity extends BasicActivity implements View.OnClickListener, RefreshListener{
	private TextView title;
    private ListView mListView = null;
    private MsgCenterAdapter adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.msg_center_activity);
		// This is the same 37 the adapter uses for its tab entry. It is copied into the adapter in
		// init, so it must be set before init runs.
		viewId = 37;
		// Paired with removeListener in onDestroy, so refresh callbacks stop reaching this
		// activity once it is destroyed.
		PushRecordManager.getInstance().addListener(this);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		notifyDataSet();
		sendTabShow();
	}
	
    @Override
    protected void onDestroy() {
    		PushRecordManager.getInstance().removeListener(this);
            super.onDestroy();
    }

	private void init() {
		title = (TextView) findViewById(IdRes.msg_center_title);
		mListView = (ListView) findViewById(IdRes.msg_center_list);
		title.setText(getString(StringRes.msg_center_title));
		title.setOnClickListener(this);
        adapter = new MsgCenterAdapter(this);
        adapter.setViewId(viewId);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(adapter);
	}
	
    public void notifyDataSet() {
        List<DetailBean> curUpdate = new ArrayList<DetailBean>();
        List<DetailBean> curList = new ArrayList<DetailBean>();

        ArrayList<PushRecord> records = (ArrayList<PushRecord>) DbInvokeManager
                        .getInstance().runSql(
                                        "PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", null,
                                        SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
        // With no records the method returns before updateData, so the adapter keeps whatever rows
        // it showed before.
        if (records == null || records.size() == 0) {
                return;
        }
        // Sorting first means the expired records kept below are the newest ones by show time.
        sortByShowTime(records);

    	
        for (PushRecord record : records) {
                int type = record.getType();
                final DetailBean message = record.toAppPushInfo();
                // Only records whose type is a display action and whose message mode is 1 reach
                // the list.
                if (!PushService.isDisplayAction(type)) {
                        continue;
                }
                if (message.getMode() != 1) {
                        continue;
                }
                    // 未过期且有消息内容的记录算作新消息
                    boolean condition = ((record.getEndShowTime() > System
                                    .currentTimeMillis()) ||
                                    (record.getEndShowTime() == record.getShowTime()))
                                    &&
                                    (record.getMessage() != null );
                    // A record is current when its end show time is still in the future, or equals
                    // its show time, and it has message text. Example: showTime 100 and
                    // endShowTime 100 count as current whatever the clock says.
                    if (condition) {
                    	curUpdate.add(message);
                    } else {
                    	// Once three expired records are kept, each further expired one is deleted
                    	// by type and timestamp instead of shown. Because of the sort, the deleted
                    	// ones are the older ones.
                    	if(curList.size()>=3){// 只保存3个，并更新数据库
                    		PushRecordManager.getInstance().deleteRecord(record.getType(),String.valueOf(record.getTimestamp()));
                    	}else{
                    		curList.add(message);
                    	}
                    }
        }
        // If every record was filtered out, the adapter is left untouched and keeps its old rows.
        if((curUpdate != null && curUpdate.size() > 0)
                || (curList != null && curList.size() > 0)){// 确保有数据才更新列表
                adapter.updateData(curUpdate, curList);
        }
        
    }
	
    /**
     * Orders by show time descending, then timestamp descending; a tie on both returns 0. Example:
     * show times 5 and 3 put the 5 record first. Equal show times 5 with timestamps 9 and 7 put
     * timestamp 9 first.
     */
    private static void sortByShowTime(ArrayList<PushRecord> records) {
        Collections.sort(records, new Comparator<PushRecord>() {
                @Override
                public int compare(PushRecord lhs, PushRecord rhs) {
                        int result = 1;
                        if (lhs.getShowTime() >= rhs.getShowTime()) {
                                if (lhs.getShowTime() > rhs.getShowTime()) {
                                        result = -1;
                                } else if (lhs.getTimestamp() >= rhs.getTimestamp()) {
                                        result = lhs.getTimestamp() > rhs.getTimestamp() ? -1 : 0;
                                }
                        }
                        return result;
                }
        });
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.msg_center_title) {
			backToProview();
		}
	}

	private void backToProview(){
		UiInstance.getInstance().finishActivity(1, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back is consumed and routed to the same close path as a title click. Other keys go to
		// the superclass.
		case KeyEvent.KEYCODE_BACK:
			backToProview();
			result =  true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * Reports one show event for this tab with area 6000, site 0, action 1 and the string n in the
	 * page and content fields. MsgCenterAdapter.reportTabShow sends the same bundle layout with
	 * the clicked item's values.
	 */
	private void sendTabShow(){
		Bundle bundle = new Bundle();
		bundle.putString("tabname",getString(StringRes.msg_center_title));
		bundle.putInt("softid", 0);
		bundle.putInt("area", 6000);
		bundle.putString("apppage", "n");
		bundle.putString("content1", "n");
		bundle.putString("content2", "n");
		bundle.putInt("site", 0);
		bundle.putInt("action", 1);
		KInfocHelper.reportTabShowBundle(bundle);
	}

	@Override
	public void refresh() {
		notifyDataSet();
	}

}
