/*
 * Delivers an asynchronously loaded app icon to the icon view of one power-save row;
 * PowerSaveChildView.loadIcon creates one per load, holding the item and position that were
 * current at that moment.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class ChildIconCallback implements ImageCallback {
	
	final PowerSaveChildView owner;
	private int groupPosition = -1;
	private AppIconImageView iconView;
	private PowerSaveItem item;
	
    public ChildIconCallback(PowerSaveChildView owner, AppIconImageView iconView, 
    		PowerSaveItem item, int groupPosition){
        this.owner = owner;
    	this.iconView = iconView;
    	this.item = item;
    	this.groupPosition = groupPosition;
    }
	
	@Override
	public void imageLoaded(CachedBitmap cachedBitmap)
	{
		if(cachedBitmap != null){
        	iconView.applyImage(item.getIconId(), cachedBitmap, groupPosition);
        }
	}

	@Override
	public Object getTag()
	{
		return iconView;
	}

	@Override
	public boolean isDiscardPreImageRequest()
	{
		// True while the view still expects this item's icon id; once the view is rebound to
		// another item, the ids differ.
		return item.getIconId() == iconView.getExpectedId();
	}
}
