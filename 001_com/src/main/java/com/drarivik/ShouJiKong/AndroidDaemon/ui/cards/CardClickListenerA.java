/*
 * Handles taps on the cards of SpeedupCardsPageA: the tapped view's id is the card id, which picks
 * an action, runs any install step, sets an activity result code, reports the click and closes the
 * activity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

import android.view.View;

final class CardClickListenerA implements View.OnClickListener {
    final SpeedupCardsPageA owner;

    CardClickListenerA(SpeedupCardsPageA owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        int itemid = view.getId();
        String action = owner.getAction(itemid);
        if(owner.activity == null)
        {
            return;
        }
        
        // Result codes: installcm and install give 2, cleanpackage 3, lockpowersave 5, game 6; any
        // other action sets no result here.
        if (action.equals("installcm"))
        {
            // 安装清理应用
            owner.installCleanerApp();
            owner.activity.setResult(2);
        }
        else if (action.equals("lockpowersave"))
        {
            owner.activity.setResult(5);
        }
        else if (action.equals("cleanpackage"))
        {
            owner.activity.setResult(3);
        }
        else if (action.equals("game"))
        {
            owner.activity.setResult(6);
        }
        
        // 展示的应用推荐
        else if (action.equals("install"))
        {
            owner.handleCardClick(itemid);

            owner.activity.setResult(2);
        }
        owner.reportClick(itemid);
        owner.activity.finish();
    }
}
