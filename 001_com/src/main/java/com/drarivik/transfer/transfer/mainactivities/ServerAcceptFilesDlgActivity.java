/*
 * Shows an incoming-transfer prompt that names the sending device and the total file count taken
 * from the intent extras, and lets the user allow or deny it. onCreate requests the server binder,
 * builds the views, registers FinishOnCancelReceiver for the cancel-request action, and only then
 * sets mIsShowRecvDlg. Every path that reports the prompt's outcome clears that flag, so the
 * others skip reporting: allow, deny, the delayed home reporter after onStop, and onDestroy. Deny
 * and back call isIdle on the binder and clear the waiting-user state before finishing. Allow
 * passes the binder and the sender's version to TransferDataHelper.
 */
package com.drarivik.transfer.transfer.mainactivities;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.common.TransferStatus;
import com.drarivik.transfer.common.fastpass.report.AskBoxReport;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.kmq.server.IKmqServer;
import com.drarivik.transfer.transfer.connection.ServiceManager2;
import com.drarivik.transfer.transfer.transdata.sendrequest.TransferDataHelper;
import com.drarivik.transfer.transfer.utils.AppUtils;

public class ServerAcceptFilesDlgActivity extends Activity implements View.OnClickListener {
    protected static final String TAG = "ServerAcceptFilesDlg";
	private TextView mMsgTextView;
	private ImageView mThumbImageView;
	private Button mDenyButton;
	private Button mAllowButton;
	private FinishOnCancelReceiver mCancelReceiver;
    /**
     * Read from the extras and passed on only when the user allows the transfer.
     */
    private int version = 0;
    /**
     * Package-private so AcceptDlgServerCallback can fill it in; it may still be null afterwards.
     * Deny and back check it for null, while allow passes it on as it is.
     */
    IKmqServer mKmqServerBinder;
    /**
     * AcceptDlgHomeReporter also reads and clears this flag.
     */
    boolean mIsShowRecvDlg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.serverAcceptFilesDialog);
        // requestServer may return the binder at once; the callback only fills the field if it is
        // still null.
        mKmqServerBinder = ServiceManager2.getInstance().requestServer(new AcceptDlgServerCallback(this));
		initViews();
		initReceiver();
		mIsShowRecvDlg = true;
	}

	private void initViews() {
		mThumbImageView = (ImageView)findViewById(ViewIds.thumbImage);
		mMsgTextView = (TextView)findViewById(ViewIds.msgText);
		mDenyButton = (Button)findViewById(ViewIds.btnDeny);
		mAllowButton = (Button)findViewById(ViewIds.btnAllow);

		Bundle extras = getIntent().getExtras();
		// With no extras, the buttons are never wired; the waiting state is cleared and the
		// activity closes.
		if(extras == null){
		    KmqServerCmdReceiver.getInstance().setWaitingUser(false);
			this.finish();
		} else {
			String devName = extras.getString("devName");
			// getInt returns 0 for a missing key, so absent counts add nothing to the total.
			version = extras.getInt("version");

			int numOfImage = extras.getInt("numOfImage");
			int numOfVideo = extras.getInt("numOfVideo");
			int numOfAudio = extras.getInt("numOfAudio");
			int numOfApp = extras.getInt("numOfApp");
			int numOfDoc = extras.getInt("numOfDocument");
			int numOfOthers = extras.getInt("numOfOther");

			// The name is wrapped in a font tag so Html.fromHtml colours it. The total is the
			// second format argument; for example, 2 images plus 1 video with all other counts 0
			// gives 3.
			String name="<font color='#ff9314'>" + devName + "</font>";
			int total = numOfImage + numOfVideo + numOfAudio +numOfApp + numOfDoc + numOfOthers;

			mMsgTextView.setText(Html.fromHtml(AppUtils.toHalfWidth(String.format(getString(ResourceIds.acceptFilesMessage), name, total))));

			//获取文件的通用图标
			try {
                // The state value is used as a drawable resource id and only applied when
                // positive; any exception is logged so the prompt still shows.
                int resid = TransferStatus.getInstance().getState();
                if (resid > 0) {
                    mThumbImageView.setImageResource(resid);
                }
            } catch (Exception e1) {
                Logger.log(TAG, "mThumbImageView setImageResource errot = " + e1.toString());
            }
			
			mDenyButton = (Button)findViewById(ViewIds.btnDeny);
			mDenyButton.setText(ResourceIds.deny);
			mDenyButton.setOnClickListener(this);

			mAllowButton = (Button)findViewById(ViewIds.btnAllow);
			mAllowButton.setText(ResourceIds.allow);
			mAllowButton.setOnClickListener(this);
		}
	}
	
	@Override
    protected void onStop() {
	    super.onStop();
	    // Only a prompt still flagged as showing posts the reporter. After a button click the flag
	    // is already false, so nothing is posted.
	    if (mIsShowRecvDlg) {
	        KApplication.postDelayed(new AcceptDlgHomeReporter(this), 800);
	    }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reaching this point with the flag still set, as after a back press, sends code (3, 3),
		// the same code the home reporter uses.
		if (mIsShowRecvDlg) {
		    mIsShowRecvDlg = false;
		    Logger.log(TAG, ">>>>> mobile_m_fastpass_ask_box => BACK");
            AskBoxReport.reportAsync(3, 3);
		}
		if(mCancelReceiver != null){
			unregisterReceiver(mCancelReceiver);
			mCancelReceiver = null;
		}
	}

	private void initReceiver(){
		mCancelReceiver = new FinishOnCancelReceiver(this);
		IntentFilter cancelReceiverFilter = new IntentFilter();

		// The receiver matches only this action string, so a broadcast must use exactly the same
		// string.
		cancelReceiverFilter.addAction("com.drarivik.transfer.ACTION_CANCLE_REQUEST_TRANSFER_FILES_NOTIFY_UI");

		registerReceiver(mCancelReceiver, cancelReceiverFilter);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Clearing the flag first keeps onStop and onDestroy from sending a second report after
		// (3, 2). A RemoteException from isIdle is only printed, so the activity still finishes.
		if(vId == ViewIds.btnDeny){
			Logger.log(TAG, ">>>>> mobile_m_fastpass_ask_box => NO");
			mIsShowRecvDlg = false;
			AskBoxReport.reportAsync(3, 2);
			try {
			    if (mKmqServerBinder != null) {
			        mKmqServerBinder.isIdle();
			    }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
			KmqServerCmdReceiver.getInstance().setWaitingUser(false);
			this.finish();
		} else if(vId == ViewIds.btnAllow){
			Logger.log(TAG, ">>>>> mobile_m_fastpass_ask_box => YES");
            mIsShowRecvDlg = false;
            AskBoxReport.reportAsync(3, 1);
			TransferDataHelper.getInstance().launchReceiveActivity(mKmqServerBinder, version);
			this.finish();
		}
	}
	
	@Override
    public void onBackPressed() {
	    try {
            if (mKmqServerBinder != null) {
                mKmqServerBinder.isIdle();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	    KmqServerCmdReceiver.getInstance().setWaitingUser(false);
	    super.onBackPressed();
	}


}
