/*
 * Click handler for the download button of a game row. Before delegating to the parent download
 * listener, it fills the first content string from the button's tag: category tags and named app
 * tags each use their own string resource. The owning GameItemHolder supplies the Context and the
 * area value.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.content.Context;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.BaseNamedItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.stat.PathTracker;

class GameItemClickListener extends AppDownloadClickListener{
    
    final GameItemHolder owner;

    public GameItemClickListener(GameItemHolder owner, Context context, PathTracker path, AppIconImageView view) {
        super(context, path, view);
        this.owner = owner;
        
    }
    
    @Override
    public void onClick(View v) {
        // The category type is tested first. When the tag is neither type, content1 keeps its
        // previous value.
        if (v.getTag() instanceof CategoryBean2) {
            CategoryBean2 catBean = (CategoryBean2) v.getTag();
            super.content1 = owner.context.getString(StringRes.game_category_click_content,catBean.getTitle());
        } else if (v.getTag() instanceof BaseNamedItem) {
            BaseNamedItem catBean = (BaseNamedItem) v.getTag();
            super.content1 = owner.context.getString(StringRes.game_app_click_content,catBean.getDisplayName());
        }

        // content1 is set before the parent runs, so any getContent1 call made while the parent
        // handles the click returns the text for this click.
        super.onClick(v);
    }

    
    @Override
    public int getArea() {
        // The value is read from the holder each time, so a later setImageRequestWidth on the
        // holder shows up here without a new listener.
        return owner.imageRequestWidth;
    }
    
    @Override
    public String getContent1() {
       
        return super.content1;
    }
    
    @Override
    public String getContent2() {
        return "n";
    }

}
