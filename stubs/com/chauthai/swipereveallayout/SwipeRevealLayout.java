package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Small working replacement for SwipeRevealLayout of the swipe-reveal-layout library, which no
 * registry here serves. Its last child (the main view) lies over its first (the actions); a drag to
 * the left slides the main view aside by up to the width of the first, and on release it snaps open
 * or closed. ViewBinderHelper keeps that state per row.
 */
public class SwipeRevealLayout extends FrameLayout {

    ViewBinderHelper helper;
    String id;
    boolean dragLocked;
    private float downX;
    private float startTranslation;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    void setOpen(boolean open) {
        mainView().setTranslationX(open ? -getChildAt(0).getWidth() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            startTranslation = mainView().getTranslationX();
            return false;
        }
        boolean dragging = !dragLocked && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (dragging) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int revealWidth = getChildAt(0).getWidth();
        float translation = Math.max(-revealWidth, Math.min(0, startTranslation + event.getX() - downX));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mainView().setTranslationX(translation);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean open = translation < -revealWidth / 2f;
                setOpen(open);
                if (helper != null) {
                    helper.openStates.put(id, open);
                }
                break;
        }
        return !dragLocked;
    }
}
