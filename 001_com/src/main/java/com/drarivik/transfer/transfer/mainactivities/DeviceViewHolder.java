package com.drarivik.transfer.transfer.mainactivities;

import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;

/**
 * The Class DeviceViewHolder wraps all the view in a view item.
 * 
 */
class DeviceViewHolder {
    /**
     * Cached views of one list row, stored as the row's tag. record is the bean bound last, and
     * the delete button's click handler reads it.
     */
    final TrustDeviceAdapter owner;
    /** The icon. */
    ImageView icon;

    /** The title. */
    TextView title;

    /** The subtitle. */
    TextView subtitle;

    /** The time. */
    TextView time;

    /** The delete button. */
    ImageView deleteButton;

    /** The record. */
    TrustDeviceBean record;
    

    DeviceViewHolder(TrustDeviceAdapter owner) {
        this.owner = owner;
    }

}
