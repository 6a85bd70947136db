/*
 * Holds the title, button and logo views of one inflated button card, stored as its view tag for
 * reuse.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

import android.widget.Button;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

class ButtonCardHolder
{
    TextView title;
    Button button;
    AppCardViewNew logoCard;

    final CardListAdapter owner;

    ButtonCardHolder(CardListAdapter owner)
    {
        this.owner = owner;
    }
}
