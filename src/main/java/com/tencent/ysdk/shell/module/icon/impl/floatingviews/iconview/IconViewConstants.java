package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * Colours of the message bubble drawn around the floating icon.
 */
public final class IconViewConstants {
    /** White text on the dark bubble. */
    public static final int ICON_VIEW_MSG_TEXT_COLOR = 0xFFFFFFFF;
    /** Bubble fill: dark grey, slightly translucent. */
    public static final int BACKGROUND_COLOR = 0xE6333333;
    /** Bubble outline. */
    public static final int BACKGROUND_RECT_COLOR = 0x33000000;

    private IconViewConstants() {
    }
}
