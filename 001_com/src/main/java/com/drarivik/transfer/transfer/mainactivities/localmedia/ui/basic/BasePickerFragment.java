/*
 * Base fragment for a media picker tab hosted by MediaChooseActivity. On view creation it inflates
 * a shared layout, finds the PickerExpandableListView and, if the subclass asks for one, a loading
 * spinner, then installs a ViewAgency. Through that agency the list gets its child rows and
 * default group icon from the subclass, and reports data changes so the activity can refresh its
 * send button. startLoading and stopLoading drive the spinner's frame animation, and onResume
 * refreshes the adapter each time the tab returns.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.basic;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.MediaChooseActivity;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.PickerExpandableListAdapter;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.PickerExpandableListAdapter.ViewAgency;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.PickerExpandableListView;

public abstract class BasePickerFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    public MediaChooseActivity mActivity;
    private PickerExpandableListView expandListView;
    private View root;
    private ImageView mLoadingView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes hosting in a MediaChooseActivity a requirement: any other activity throws
        // ClassCastException here.
        mActivity = (MediaChooseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the container is not used.
        root = inflater.inflate(LayoutIds.pickerFragment, null);
        initUI();
        Logger.log(TAG, TAG + " BasePickerFragment onCreateView ");
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(TAG, TAG + " BasePickerFragment onActivityCreated ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list on every resume so selection state changed elsewhere shows up again.
        getExpandListAdapter().notifyDataSetChanged();
        Logger.log(TAG, TAG + " BasePickerFragment onResume ");
    }

    protected void initUI() {
        expandListView = (PickerExpandableListView) root
                .findViewById(ViewIds.expandListView);
        // A subclass turns on the spinner by returning a non-zero value; the view is always looked
        // up as ViewIds.loadingView and starts hidden.
        if (getLoadingViewId() != 0) {
            mLoadingView = (ImageView) root.findViewById(ViewIds.loadingView);
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
        initExpandListView();
    }

    protected void initExpandListView() {
        // Bridges list callbacks to this fragment: child rows come from getListItemView, data
        // changes go to invalidateSelected, and the group icon comes from getDefaultGroupIcon.
        expandListView.setViewAgency(new ViewAgency() {
            @Override
            public View getChildView(View view, ViewGroup parent, MediaBean media,
                    AlbumBean album, int gp, int cp) {
                return getListItemView(view, parent, media, album, gp, cp);
            }

            @Override
            public void dataSetChanged() {
                invalidateSelected();
            }

            @Override
            public int getDefaultGroupIconDrawable() {
                return getDefaultGroupIcon();
            }
        });
    }

    public abstract int getDefaultGroupIcon();

    public abstract View getListItemView(View view, ViewGroup parent, MediaBean media,
            AlbumBean album, int gp, int cp);

    /**
     * 用以重置界面状态
     */
    public abstract void onResetState();

    /**
     * Zero, the default, means no loading spinner, so startLoading and stopLoading do nothing.
     */
    public int getLoadingViewId() {
        return 0;
    }

    public void startLoading() {
        if (mLoadingView != null) {
            Drawable drawable = mLoadingView.getDrawable();
            AnimationDrawable mAnimation = null;
            // Reuses an AnimationDrawable already on the view; otherwise loads the loading
            // animation and sets it, so repeated calls don't replace the drawable.
            if (drawable != null
                    && drawable instanceof AnimationDrawable) {
                mAnimation = (AnimationDrawable) drawable;
            } else {
                mAnimation = (AnimationDrawable) getResources()
                        .getDrawable(DrawableRes.loadingAnimation);
                mLoadingView.setImageDrawable(mAnimation);
            }
            mLoadingView.setVisibility(View.VISIBLE);
            mAnimation.start();
        }
    }

    public void stopLoading() {
        if (mLoadingView != null) {
            Drawable drawable = mLoadingView.getDrawable();
            if (drawable != null
                    && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            // Hides the spinner only if it is visible; the frame animation is stopped in either
            // case.
            if (mLoadingView.getVisibility() == View.VISIBLE) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    public void setViewVisibility(int id, int visibility) {
        // Does nothing if the fragment's view is not created yet or has no view with that id.
        View view = getView();
        if (view != null) {
            view = view.findViewById(id);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public PickerExpandableListAdapter getExpandListAdapter() {
        return expandListView.getExpandListAdapter();
    }

    public void invalidateSelected() {
        // mActivity is null until onAttach, so changes before attachment don't reach the send
        // button.
        if (mActivity != null) {
            mActivity.updateSendButtonInfo();
        }
    }
}
