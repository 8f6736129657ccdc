// Stand-in for Umeng share's ShareBoardConfig (com.umeng.socialize.shareboard); the Umeng share SDK is not
// served here. How ShareAction.open shows its board. The stand-in's board is a plain list dialog: it uses
// the title, cancel button and background colour; item shapes and the page indicator have no
// counterpart in it.
package com.umeng.socialize.shareboard;

import android.graphics.Color;

public class ShareBoardConfig {

    public static final int BG_SHAPE_NONE = 0;
    public static final int BG_SHAPE_CIRCULAR = 1;
    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

    private boolean titleVisible = true;
    private boolean cancelButtonVisible = true;
    private int shareboardBackgroundColor = Color.WHITE;

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setTitleVisibility(boolean visible) {
        titleVisible = visible;
        return this;
    }

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        cancelButtonVisible = visible;
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        shareboardBackgroundColor = color;
        return this;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public boolean isCancelButtonVisible() {
        return cancelButtonVisible;
    }

    public int getShareboardBackgroundColor() {
        return shareboardBackgroundColor;
    }
}
