/*
 * Maps a clicked view's id to its card's action, sets a matching activity result code, reports the
 * click and finishes the activity. Only the installcm and install actions do work beyond the
 * result code, and an unknown action still reports and finishes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

import android.view.View;

final class CardClickListener implements View.OnClickListener {
	final ApkScanCardView owner;
	
	CardClickListener(ApkScanCardView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		// The view id must equal a card id, because getAction searches the owner's card maps by
		// it.
		final int itemid = v.getId();
		
		String action = owner.getAction(itemid);
		if (owner.activity != null)
		{
			if (action.equals("installcm")) {
				owner.installCleanMaster();
				owner.activity.setResult(2);
			} else if (action.equals("lockpowersave")) {
				owner.activity.setResult(5);
			} else if (action.equals("cleanpackage")) {
				owner.activity.setResult(3);
			} else if (action.equals("game")) {
				owner.activity.setResult(6);
			} else if (action.equals("speedup")) {
				owner.activity.setResult(4);
			} else if (action.equals("install")) {
				owner.handleCardClick(itemid);
				owner.activity.setResult(2);
			}
			
			owner.reportClick(itemid);
			owner.activity.finish();
		}
	}
	
}
