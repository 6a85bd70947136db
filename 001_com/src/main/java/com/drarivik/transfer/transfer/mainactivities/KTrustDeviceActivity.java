/*
 * Shows the trusted-device list. onCreate inflates the layout, binds a TrustDeviceAdapter to the
 * list view, makes the back button finish the activity, and starts a TrustDeviceProcessor query
 * with this activity as listener. Query results arrive in onQueryFinished and go to the adapter.
 * onDestroy detaches the activity from the processor by clearing its listener.
 */
package com.drarivik.transfer.transfer.mainactivities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceQueryListener;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;

import java.util.List;

public class KTrustDeviceActivity extends Activity implements TrustDeviceQueryListener {
    private static final String TAG = "KTrustDeviceActivity";
    private View mLayoutMessage = null;
    private ListView mListView = null;
    private TrustDeviceAdapter mListAdapter = null;
    private TrustDeviceProcessor mProcessor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_trust_device);

        mLayoutMessage = findViewById(IdRes.layout_message);
        mListView = (ListView) findViewById(IdRes.list_view);
        mListAdapter = new TrustDeviceAdapter(this, this);
        mListView.setAdapter(mListAdapter);

        findViewById(IdRes.btn_back).setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				finish();
			}
        });

        mProcessor = new TrustDeviceProcessor(this);
        mProcessor.setListener(this);
        // The listener is set before the query starts, so onQueryFinished can receive the result.
        mProcessor.queryTrustDevices();
    }

    @Override
    protected void onDestroy() {
        mProcessor.setListener(null);
        super.onDestroy();
    }

    @Override
    public void onQueryFinished(List<TrustDeviceBean> list) {
        // The query result is handed to the adapter, which supplies the rows of the list view.
        mListAdapter.setRecords(list);
    }

    /**
     * The message layout is hidden when count is 6 or more. It is shown for 5 or fewer, including
     * 0.
     */
    final void updateViews(int count) {
        if (count > 5) {
            mLayoutMessage.setVisibility(View.GONE);
        } else {
            mLayoutMessage.setVisibility(View.VISIBLE);
        }
    }
}
