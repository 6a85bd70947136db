/*
 * PopupWindow subclass whose four-argument constructor configures the window: no background, input
 * method needed, touchable, outside touches allowed, and a custom animation style. When it is
 * given a content view, it attaches touch and key listeners to that view. These listeners dismiss
 * the popup on a press outside the view's bounds or on Menu/Back. The XML constructors pass
 * straight to PopupWindow and skip all of this setup.
 */
package com.drarivik.ShouJiKongService.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.drarivik.ShouJiKongService.R;

/**
 * CmPopupWindow是继承PopupWindow的一个控件
 */
public class CmPopupWindow extends PopupWindow {

    /**
     * @param context 上下文环境
     * @param attrs   传入一组xml的attributeSet定义的值
     */
    public CmPopupWindow(final Context context, final AttributeSet attrs) {
        // Uses the platform popupWindowStyle attribute as the default style.
        this(context, attrs, android.R.attr.popupWindowStyle);
    }

    /**
     * @param context  上下文环境
     * @param attrs    传入一组xml的attributeSet定义的值
     * @param defStyle 从xml初始化style参数
     */
    public CmPopupWindow(final Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 默认构造函数
     */
    public CmPopupWindow() {
        // Chains with a null content view, so no listeners are attached, and with a size of 0 by 0
        // that is not focusable.
        this(null, 0, 0, false);
    }


    /**
     * 参数构造函数
     *
     * @param anchorView     弹窗的内容view
     * @param width          PopupWindow的宽度
     * @param height         PopupWindow的高度
     * @param focusable      PopupWindow是否具备焦点
     */
    public CmPopupWindow(final View anchorView, final int width, final int height, final boolean focusable) {
        super(anchorView, width, height, focusable);

        setBackgroundDrawable(null);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setTouchable(true);
        setOutsideTouchable(true);

        if (anchorView != null) {
            // Lets the content view take focus in touch mode so it can receive the key events
            // handled below.
            anchorView.setFocusableInTouchMode(true);
            anchorView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(final View view, final MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Strict comparisons mean a touch exactly on an edge counts as
                            // outside. An outside down event dismisses the popup and is consumed.
                            boolean inLayout = anchorView.getLeft() < event.getX() && anchorView.getRight() > event.getX()
                                    && anchorView.getTop() < event.getY() && anchorView.getBottom() > event.getY();
                            if (!inLayout) {
                                dismiss();
                                return true;
                            }
                            break;
                        }
                    }
                    // Touches inside the box and all non-down actions return false, so the view
                    // handles them normally.
                    return false;
                }
            });
            anchorView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(final View view, final int keyCode, final KeyEvent event) {
                    // Only the down event of Menu or Back is consumed, even when the popup is not
                    // showing; the matching up event falls through to return false.
                    if (((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK))
                            && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        if (isShowing())
                            dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        setAnimationStyle(R.style.PopupAnimation);

        update();
    }
}
