/*
 * Adapter that shows a growing list of LAN devices as rows with a name and an icon. Items are
 * appended through addItem and cleared through reset, and getView binds each row. Rows at
 * positions 0 and 2 stay invisible until their visibility setters are called. When
 * setNeedShowAnim(true) is set, the next bind of the last row plays a one-shot animation. Its
 * AnimListener reports the end through AdapterCallBack, but only for the latest index stored in
 * mCurrentIndex.
 */
package com.drarivik.ShouJiKongService.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfoEx;
import com.drarivik.ShouJiKongService.ui.commons.LanDeviceViewHelp;
import com.drarivik.common.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class LanScanListAdapter extends BaseAdapter {
    /**
     * Owned list backing getCount and getItem; addItem appends and reset clears it without
     * notifying the view, so callers must refresh.
     */
    private List<LanDeviceInfoEx> mDeviceInfoList = null;

    private LayoutInflater mLayoutInflater = null;

    //给内部类的接口回调
    AdapterCallBack mCallBack = null;

    //通知动画
    private boolean mbNeedShowAnim = false;


    private Context mContext = null;

    /**
     * These two flags gate positions 0 and 2 only; reset sets both back to hidden.
     */
    private boolean mbVisibleFirstItem = false;
    private boolean mbVisibleThirdItem = false;

    /**
     * Index of the item whose animation was started last; an ending animation with any other index
     * is ignored.
     */
    int mCurrentIndex = 0;
    /**
     * Inflater and strings come from the application context, not from an activity.
     */
    public LanScanListAdapter() {
        mDeviceInfoList = new ArrayList<LanDeviceInfoEx>();
        mLayoutInflater = LayoutInflater.from(KApplication
                .getInstance());
        mContext = KApplication.getInstance();
    }

    public void addItem(LanDeviceInfoEx item) {
        mDeviceInfoList.add(item);
    }

    public void reset() {
        mbNeedShowAnim = false;
        mbVisibleFirstItem = false;
        mbVisibleThirdItem = false;
        mDeviceInfoList.clear();
    }

    public void setFirstItemVisible() {
        mbVisibleFirstItem = true;
    }

    public void setThirdItemVisible() {
        mbVisibleThirdItem = true;
    }

    public void setCallBack(AdapterCallBack callBack) {
        mCallBack = callBack;
    }

    public void setNeedShowAnim(boolean anim) {
        mbNeedShowAnim = anim;
    }

    @Override
    public int getCount() {
        return mDeviceInfoList.size();
    }

    @Override
    public LanDeviceInfoEx getItem(int position) {
        return mDeviceInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean bHideItem = checkItemHide(position);

        Holder holder;
        // Rows are recycled: a new row caches its two views in a Holder tag, and later binds reuse
        // it.
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(
                    R.layout.item_lan_device_list, parent, false);
            holder = new Holder();
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.item_lan_device_name);
            holder.imgIcon = (ImageView) convertView
                    .findViewById(R.id.item_lan_device_icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A recycled row may still carry an animation from another position, so it is cleared
        // before rebinding.
        convertView.clearAnimation();
        // INVISIBLE keeps the row's slot in the layout, so hidden positions still take space.
        convertView.setVisibility(bHideItem ? View.INVISIBLE : View.VISIBLE);

        final LanDeviceInfoEx item = getItem(position);
        // The local device gets a string-resource prefix before its display name.
        String name = item.isSelf() ? mContext.getString(R.string.th_device)+item.getDisplayName():item.getDisplayName();
        holder.tvName.setText(name);
        holder.imgIcon.setImageResource(LanDeviceViewHelp.getIconId(item));
        setSize(holder);
        //＋监听代理
        if(mCallBack != null) {
            convertView.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    mCallBack.onItemClick(item);
                } 
            });
        }

        //＋动画监听
        if(mbNeedShowAnim && position == getCount() -1) {
            // Stored before starting, so any earlier animation that ends afterwards no longer
            // fires the callback.
            mCurrentIndex = item.getIndex();
            convertView.startAnimation(getAnimation(mCurrentIndex));
            mbNeedShowAnim = false;
        }
        return convertView;
    }


    /**
     * Position 1 and positions above 2 are never hidden by this check; for example, position 2
     * stays INVISIBLE until setThirdItemVisible is called.
     */
    private boolean checkItemHide(int position) {
        return ( position == 0 && !mbVisibleFirstItem )
                || (position == 2 && !mbVisibleThirdItem);
    }

    //+动画监听
    private Animation getAnimation(int index) {
        Animation ani = AnimationUtils
                .loadAnimation(mContext, R.anim.discover_icon_anim);
        ani.setAnimationListener(new AnimListener(this, index));
        return ani;
    }

    /**
     * Fixed dp sizes are reapplied on every bind, so recycled rows always look the same; 39/4f
     * gives a top margin of 9.75 dp.
     */
    private void setSize(Holder h) {
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) h.imgIcon.getLayoutParams();
        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) h.tvName.getLayoutParams();
        imageParams.width = PackageUtils.dpToPx( 73.125f );
        imageParams.height = PackageUtils.dpToPx( 52.324997f);
        tvParams.width = PackageUtils.dpToPx(125.45f);
        tvParams.height = PackageUtils.dpToPx(24 );
        tvParams.topMargin = PackageUtils.dpToPx(39/4f );
        h.imgIcon.setLayoutParams( imageParams );
        h.tvName.setLayoutParams( tvParams );
        h.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.724999f);
    }

    public static class Holder {
        public ImageView imgIcon;

        public TextView tvName;
    }

    public interface AdapterCallBack {
        public void onItemClick(LanDeviceInfoEx item);
        public void onAnimationEnd();
    }

    /**
     * Static with an explicit adapter reference so that each listener keeps its own index.
     */
    public static class AnimListener implements AnimationListener {
        private int index = 0;
        final LanScanListAdapter adapter;
        public AnimListener(LanScanListAdapter l ,int i) {
            adapter = l;
            index = i;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // Compares against the adapter's current index when the animation ends, not at its
            // start.
            if(adapter.mCallBack != null && index == adapter.mCurrentIndex) {
                adapter.mCallBack.onAnimationEnd(); 
            }
        }
        @Override
        public void onAnimationRepeat(Animation arg0) {
        }
        @Override
        public void onAnimationStart(Animation arg0) {
        }
    }
}
