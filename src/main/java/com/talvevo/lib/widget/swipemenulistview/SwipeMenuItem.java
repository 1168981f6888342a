/*
 * Holds how one swipe-menu button looks; SwipeMenuListView reads these values once, when it builds
 * a row's buttons. Resource ids for the icon and background are turned into drawables through the
 * item's context at the moment they are set.
 */
package com.talvevo.lib.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a swipe menu: a background, an optional icon and an optional title.
 */
public class SwipeMenuItem {

    private Context mContext;
    /**
     * A null title or icon means the button shows no text or no image.
     */
    private String title;
    private Drawable icon;
    private Drawable background;
    /**
     * Titles default to white at 15 sp.
     */
    private int titleColor = Color.WHITE;
    private int titleSize = 15;
    /**
     * Defaults to 0, which gives the button no space; a menu whose widths are all 0 cannot be
     * swiped open.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(int resId) {
        icon = ContextCompat.getDrawable(mContext, resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setBackground(int resId) {
        background = ContextCompat.getDrawable(mContext, resId);
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * In sp.
     */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /**
     * In pixels.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
