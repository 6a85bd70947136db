package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;

/**
 * Told when the "more" entry of a tag row is tapped, with the tag's category.
 */
public interface TagItemClickListener {
    void onTagMoreClick(CategoryBean category);
}
