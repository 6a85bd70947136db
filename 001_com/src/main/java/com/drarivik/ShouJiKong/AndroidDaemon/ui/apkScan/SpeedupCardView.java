/*
 * Clickable card that, from an Activity context, reports an install flow event and finishes that
 * Activity with result code 4. Both the button and the whole card use the same handler.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.stat.KInfocHelper;

public class SpeedupCardView extends LinearLayout implements View.OnClickListener {

    private int reportCode = 46;
    private Button actionButton;
    private LinearLayout cardLayout;
    private Context context;
    private Activity activity = null;
    private int reportFrom = 0;
    private int reportValue = 0;

    public SpeedupCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpeedupCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context cn) {
        this.context = cn;
        // Only an Activity context is kept as activity, so the card can finish it later.
        if (cn instanceof Activity) {
            activity = (Activity) cn;
        }

        // The layout is inflated into this view before its children are looked up and wired.
        View v = View.inflate(context, LayoutRes.speedup_card_view, this);
        actionButton = (Button) v.findViewById(IdRes.speedup_button);
        cardLayout = (LinearLayout) v.findViewById(IdRes.card_layout);
        actionButton.setOnClickListener(this);
        cardLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // With a non-Activity context a click does nothing, not even the report.
        if (activity != null) {
            KInfocHelper.reportMarketMessageFlowInstall(
                    4,
                    reportFrom, 5, false, 0, reportValue);
            // The result is set before finish so the caller receives code 4.
            activity.setResult(4);
            activity.finish();
        }
    }

}
