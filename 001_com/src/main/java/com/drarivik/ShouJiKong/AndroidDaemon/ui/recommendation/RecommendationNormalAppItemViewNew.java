/*
 * Builds a newer app row from its layout and hands the download button, the size and rank views
 * and the inflated root to a DownloadItemBinder. The binder is created once in initViews and
 * released when the view leaves the window; nothing in this class creates it again, so a detached
 * view has no binder afterwards. The only constructor takes an AttributeSet, so the view is made
 * through layout inflation or with explicit attributes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadItemBinder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MyAppendView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述: 其他APP View基本框架类,统一应用icon、Title描述、大小、描述与底层的选定下载View
 * 要添加文字或者小图标可继承此类实现
 */
public class RecommendationNormalAppItemViewNew extends RelativeLayout {
    // 应用Icon
    private AppIconImageViewNew icon;

    // 应用名字
    private TextView nameText;

    // 应用信息
    private TextView sizeText;

    private TextView rankText;

    private TextView infoText;
    private FrameLayout sizeLayout;
    private TextView moreText;

    // 文字leftDivider、rightDivider项线
    private View leftDivider;
    private View rightDivider;

    private RelativeLayout container;

    public Button downloadButton;

    public Boolean selected = false;
    private DownloadInfo downloadInfo = null;
    private MyAppendView appendView = null;

    private boolean isHidden = false;

    private int position = -1;

    private int showPosition = -1;
    private boolean enabled = true;

    public int getPosition() {
        // Returns showPosition, not position; neither field is assigned in this class, so the
        // result is -1.
        return showPosition;
    }

    public RecommendationNormalAppItemViewNew(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater mLaInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, the inflated children are attached here and inflate returns this
        // view itself, so root is this row.
        View root = mLaInflater.inflate(LayoutRes.recommendation_normal_app_item_new, this);

        icon = (AppIconImageViewNew) findViewById(IdRes.app_icon);

        nameText = (TextView) findViewById(IdRes.app_name);

        // sizeText is the view with id app_rank and rankText the one with id app_size, as assigned
        // here.
        sizeText = (TextView) findViewById(IdRes.app_rank);
        rankText = (TextView) findViewById(IdRes.app_size);
        infoText = (TextView) findViewById(IdRes.app_info);
        sizeLayout = (FrameLayout) findViewById(IdRes.size_layout);
        leftDivider = findViewById(IdRes.left_divider);
        rightDivider = findViewById(IdRes.right_divider);
        downloadButton = (Button) findViewById(IdRes.download_button);
        moreText = (TextView) this.findViewById(IdRes.more_text);
        // A click on the more text is forwarded as a click on the whole row.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendationNormalAppItemViewNew.this.performClick();
            }
        });
        container = (RelativeLayout) findViewById(IdRes.item_container);

        // The binder gets sizeText, sizeLayout and rankText in that order.
        List<View> list = new ArrayList<View>();
        list.add(sizeText);
        list.add(sizeLayout);
        list.add(rankText);
        itemBinder = new DownloadItemBinder(getContext(), downloadButton, list, root);
    }

    DownloadItemBinder itemBinder;

    private void releaseHelper() {
        // A second call does nothing because itemBinder is null after the first.
        if (itemBinder != null) {
            itemBinder.release();
            itemBinder = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        releaseHelper();
    }

}
