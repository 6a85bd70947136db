/*
 * Backs a list of trusted devices. setRecords installs the list, getView binds each row and wires
 * its delete icon, and onClick asks for confirmation and starts a DeleteTrustTask. The task's
 * success path calls removeById to drop the row. Both list updates change trustRecords under the
 * adapter's monitor, then report the new size to KTrustDeviceActivity.updateViews before calling
 * notifyDataSetChanged. Each row's holder is stored as a view tag twice: on the row for recycling,
 * and on the delete icon so the click handler can reach the record.
 */
package com.drarivik.transfer.transfer.mainactivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.DrawableRes2;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The Class TrustDeviceAdapter.
 * 
 */
class TrustDeviceAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Activity that is told the record count after each change; it also supplies the
     * LayoutInflater.
     */
    final KTrustDeviceActivity activity;
    /** The context. */
    Context context = null;

    /** The layout inflater. */
    private LayoutInflater layoutInflater = null;

    /** The trust records. */
    private List<TrustDeviceBean> trustRecords = null;
    
    /**
     * last seen format 
     */
    private String lastSeenFormat = null;

    /**
     * Instantiates a new trust device adapter.
     *
     * @param context the context
     */
    public TrustDeviceAdapter(KTrustDeviceActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once here; getView passes it to String.format with one string argument, the
        // formatted last-connect time.
        lastSeenFormat = context.getResources().getString(ResourceIds.lastConnectTimeFormat);
    }

    /**
     * Sets the records.
     * 
     * @param records
     *            the new records
     */
    public void setRecords(List<TrustDeviceBean> records) {
        // records must not be null because size() is called on it, and setRecords must run before
        // any getView, which reads trustRecords directly.
        synchronized (this) {
            this.trustRecords = records;
            activity.updateViews(trustRecords.size());
        }

        // The list refreshes only after the activity has been given the new count.
        this.notifyDataSetChanged();
    }

    /**
     * Delete record.
     * 
     * @param id
     *            the id
     */
    public void removeById(int id) {
        Logger.log("KTrustDeviceActivity", "[deleteById] id=" + id);
        synchronized (this) {
            // Removes at most the first record with a matching id, then stops. For example, ids
            // [3, 7, 9] with id 7 leave [3, 9] and call updateViews(2). If nothing matches, the
            // list is unchanged but the activity and list are still refreshed.
            int remainLen = trustRecords.size();
            for (int i = 0; i < remainLen; i++) {
                TrustDeviceBean record = trustRecords.get(i);
                if (record.getId() == id) {
                    trustRecords.remove(i);
                    break;
                }
            }

            activity.updateViews(trustRecords.size());
        }

        this.notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        // Zero until setRecords has been called.
        return trustRecords != null ? trustRecords.size() : 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int arg0) {
        // Always null; the click path reads the record from the row's DeviceViewHolder instead.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int arg0) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        // With no recycled row, one is inflated, its child views are looked up once and cached in
        // a new holder, and that holder is set as the row's tag. A recycled row reuses that
        // holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(LayoutIds.trustDeviceItem, null);
            holder = new DeviceViewHolder(this);
            holder.icon = (ImageView) convertView.findViewById(ViewIds.deviceIcon);
            holder.title = (TextView) convertView.findViewById(ViewIds.deviceName);
            holder.subtitle = (TextView) convertView.findViewById(ViewIds.deviceModel);
            holder.time = (TextView) convertView.findViewById(ViewIds.lastConnectTime);
            holder.deleteButton = (ImageView) convertView.findViewById(ViewIds.deleteButton);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        
        // Re-set on every bind so the icon's tag always points at this row's holder, whose record
        // field is replaced below.
        holder.deleteButton.setTag(holder);
        holder.deleteButton.setOnClickListener(this);
        
        TrustDeviceBean d = trustRecords.get(position);
        if (d != null) {
            holder.record = d;
            holder.title.setText(d.getDevName());
            holder.subtitle.setText(d.getDevModel());
            
            String timeStr = formatTime(d.getLastConnectTime());
            // The time is rendered as yyyy-MM-dd HH:mm in the default time zone, then inserted
            // into the localized last-seen format.
            holder.time.setText(String.format(lastSeenFormat, timeStr));

            // Only the exact category notebook gets the notebook icon; null or any other value
            // gets the default icon.
            if (d.getDevCategory() != null && d.getDevCategory().equals("notebook")) {
                holder.icon.setImageResource(DrawableRes.notebookIcon);
            } else {
                holder.icon.setImageResource(DrawableRes.defaultDeviceIcon);
            }
        }

        return convertView;
    }
    
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long ms) {
        // Fallback returned if building or formatting the date throws.
        String ret = "2014-10-14 09:23";
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis( ms );
            ret = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(cal.getTime());
        }
        catch (Exception e) {
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        // The tag was set in getView; the instanceof tests also skip a null tag and a holder not
        // yet given a record.
        if (v.getTag() instanceof DeviceViewHolder) {
            final DeviceViewHolder holder = (DeviceViewHolder) v.getTag();
            if (holder.record instanceof TrustDeviceBean) {
                final TrustDeviceBean record = holder.record;
                // Builds a cancelable confirmation dialog from the confirm layout: cancel only
                // dismisses it, while confirm dismisses it and starts the delete in the
                // background.
                final Dialog dlg = new Dialog(context, DrawableRes2.drawableIcon);
                dlg.setCancelable(true);
                dlg.setContentView(LayoutIds.confirmDialog);
                
                TextView txt = (TextView) dlg.findViewById(ViewIds.dialogMessage);
                String msg = context.getResources().getString(ResourceIds.deleteTrustConfirm);
                txt.setText(msg);
                
                Button btn = (Button) dlg.findViewById(ViewIds.cancelButton);
                btn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
                
                btn = (Button)dlg.findViewById(ViewIds.confirmButton);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        
                        // The task gets this adapter so that, on success, it can call removeById
                        // with the record's id on the main thread.
                        DeleteTrustTask task = new DeleteTrustTask(TrustDeviceAdapter.this, context, record);
                        task.execute();
                    }
                });

                dlg.show();
            }
        }
    }
}
