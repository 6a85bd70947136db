/*
 * Hosts the send and receive history lists as two fragments that a radio group swaps in one
 * container, with the receive list shown first. Picking a tab replaces the container's fragment
 * with that tab's instance. When a child screen returns RESULT_OK with a pid under BACK_PARAM_PID
 * for REQUEST_CODE_DELETED, the fragment of the currently checked tab removes that item from its
 * list.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.common.utils.log.Logger;

/** 传输记录页面 */
public class TransferHistoryActivity extends FragmentActivity {
    private static final String TAG = "TransferHistoryActivity";

    public static final String BACK_PARAM_PID = "pid";
    /**
     * Only results with this request code, RESULT_OK and non-null data lead to a removal, so child
     * screens whose deletions should show here must be started with it.
     */
    public static final int REQUEST_CODE_DELETED = 100;
    RadioGroup mRdgSwitcher;
    /**
     * Each fragment is created the first time its tab is picked and reused on later switches.
     */
    HistoryBaseFragment mSendFragment;
    HistoryBaseFragment mRecvFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityTransferHistory);

        initView();
    }

    private void initView() {
        findViewById(ViewIds.btnHistoryBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        mRdgSwitcher = (RadioGroup) findViewById(ViewIds.rdgSwitcher);
        mRdgSwitcher.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                HistoryBaseFragment newFragment = null;
                int id = mRdgSwitcher.getCheckedRadioButtonId();
                if (id == ViewIds.rbSend) {
                    if (mSendFragment == null) {
                        mSendFragment = new SendHistoryFragment();
                    }
                    newFragment = mSendFragment;

                } else if (id == ViewIds.rbRecv) {
                    if (mRecvFragment == null) {
                        mRecvFragment = new RecvHistoryFragment();
                    }
                    newFragment = mRecvFragment;
                }
                if (newFragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    transaction.replace(ViewIds.fragmentContainer,
                            newFragment);
                    // With no back-stack entry, pressing back leaves the activity instead of
                    // returning to the earlier tab.
                    transaction.disallowAddToBackStack();
                    transaction.commit();
                }
            }
        });
        // Checking the button fires the listener once and shows the receive list on open
        // (RadioGroup.check would fire it twice and queue the same replace twice). The send
        // fragment stays null until its tab is picked.
        ((RadioButton) findViewById(ViewIds.rbRecv)).setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "[onActivityResult] requestCode=%d, resultCode=%d, intent=%s", requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DELETED && resultCode == RESULT_OK && data != null) {
            // -1 marks a missing extra; DeleteMediaTask puts the pid under this key only when it
            // deleted a whole record.
            int pid = data.getIntExtra(BACK_PARAM_PID, -1);
            if (pid != -1) {
                deleteById(pid);
            }
        }
    }

    /**
     * Only the fragment of the tab checked now is told. For example, pid 7 with the receive tab
     * checked calls mRecvFragment.onItemRemoved(7), and nothing happens if that tab's fragment was
     * never created.
     */
    private void deleteById(int pid) {
        int id = mRdgSwitcher.getCheckedRadioButtonId();
        if (id == ViewIds.rbSend) {
            if (mSendFragment != null) {
                mSendFragment.onItemRemoved(pid);
            }
        } else if (id == ViewIds.rbRecv) {
            if (mRecvFragment != null) {
                mRecvFragment.onItemRemoved(pid);
            }
        }
    }
}
