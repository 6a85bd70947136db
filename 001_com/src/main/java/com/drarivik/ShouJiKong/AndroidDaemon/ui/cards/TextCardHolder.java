/*
 * Caches a text card's title, clickable subtitle and logo views, stored as the card view's tag for
 * rebinding.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

class TextCardHolder
{
    TextView title;
    TextView subtitle;
    AppCardViewNew logoCard;

    final CardListAdapter owner;

    TextCardHolder(CardListAdapter owner)
    {
        this.owner = owner;
    }
}
