package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.view.View;
import android.widget.TextView;

/**
 * View lookups for a date heading row, stored as the row's tag.
 */
public class GameDateViewHolder {
    public View topDivider;
    public View dateBackground;
    public TextView dateView;
}
