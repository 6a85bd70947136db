/*
 * Backs the manage screen's grid. Each entry is a map whose "ItemImage" and "ItemText" values are
 * resource ids, and getView binds them into a recycled cell through a ViewHolder stored as the
 * view's tag. An entry with a missing or non-Integer value, or with an id of 0, leaves that part
 * of the cell untouched, so a recycled cell can keep its earlier icon or text. Positions 5 and 8
 * also run badge logic that depends on stored config and preferences.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AppTime.prefs.AppTimePrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemAdapter extends BaseAdapter {
   private Context context = null;
   /**
    * The constructor keeps the caller's list itself, so later changes to that list affect getCount
    * and getView directly.
    */
   private ArrayList<HashMap<String, Object>> items = null;

   public ItemAdapter(ArrayList<HashMap<String, Object>> items, Context context) {
      this.items = items;
      this.context = context;
   }

   public int getCount() {
      return this.items.size();
   }

   public Object getItem(int position) {
      return this.items.get(position);
   }

   public long getItemId(int position) {
      return (long)position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      // Child views are inflated and looked up only for a new cell; a recycled cell reuses the
      // holder saved in its tag.
      if(convertView == null) {
         convertView = View.inflate(this.context, LayoutRes.manage_grid_item, null);
         ViewHolder newHolder = new ViewHolder();
         newHolder.icon = (ImageView)convertView.findViewById(IdRes.item_icon);
         newHolder.title = (TextView)convertView.findViewById(IdRes.item_text);
         newHolder.badge = (ImageView)convertView.findViewById(IdRes.item_badge);
         convertView.setTag(newHolder);
      }

      ViewHolder holder = (ViewHolder)convertView.getTag();
      Object image = this.items.get(position).get("ItemImage");
      int imageRes;
      // instanceof is already false for null, so a missing key and a non-Integer value both give
      // 0.
      if(image != null && image instanceof Integer) {
         imageRes = ((Integer)image).intValue();
      } else {
         imageRes = 0;
      }

      if(imageRes != 0) {
         holder.icon.setImageResource(imageRes);
      }

      Object text = this.items.get(position).get("ItemText");
      int textRes;
      if(text != null && text instanceof Integer) {
         textRes = ((Integer)text).intValue();
      } else {
         textRes = 0;
      }

      if(textRes != 0) {
         holder.title.setText(textRes);
      }

      // The badge can show only at positions 5 and 8; at other positions it is hidden so a
      // recycled view does not keep an earlier badge.
      if(position != 5 && position != 8) {
         holder.badge.setVisibility(View.INVISIBLE);
      }

      if(position == 5) {
         if(this.shouldShowLiebaoWifiHint()) {
            holder.badge.setVisibility(View.VISIBLE);
         } else {
            holder.badge.setVisibility(View.INVISIBLE);
         }
      }

      if(position == 8) {
         // Position 8 shows its badge until the clicked flag in AppTimePrefs is set, and each bind
         // stores whether the badge is shown.
         if(!AppTimePrefs.isManageGridRedPointClicked()) {
            holder.badge.setVisibility(View.VISIBLE);
            AppTimePrefs.setManageGridRedPointShow(true);
         } else {
            holder.badge.setVisibility(View.INVISIBLE);
            AppTimePrefs.setManageGridRedPointShow(false);
         }
      }

      return convertView;
   }

   private boolean shouldShowLiebaoWifiHint() {
      // True only while the stored count is 0 or 1; for example, a count of 2 hides the badge at
      // position 5.
      return AppConfig.getInt("EnterLiebaoWifiCount") < 2;
   }
}
