package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.dialog;

public interface DialogCallback
{

    public abstract void onCancel();

    public abstract void onPositiveClick();

    public abstract void onNegativeClick();
}
