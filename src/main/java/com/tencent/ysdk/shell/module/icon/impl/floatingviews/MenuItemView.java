/*
 * A single menu row inflated from the SDK's layout resources, with its picture, title and red dot
 * looked up by resource name through Res. bind fills it from a MenuItem. FloatMenuView creates one
 * row per item and hides the dot itself after a click.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * One row of the floating menu: picture, title and red dot.
 */
public class MenuItemView extends LinearLayout {
    private static final String UI_LAYOUT_MENU_ITEM = "com_tencent_ysdk_icon_menu_item";
    private static final String UI_ID_ITEM_ICON = "com_tencent_ysdk_icon_menu_item_icon";
    private static final String UI_ID_ITEM_TITLE = "com_tencent_ysdk_icon_menu_item_title";
    private static final String UI_ID_ITEM_RED = "com_tencent_ysdk_icon_menu_item_red";

    /**
     * Public so FloatMenuView can hide the red dot after a click without binding the row again.
     */
    public ImageView itemIcon;
    public TextView itemTitle;
    public ImageView itemRedPoint;

    public MenuItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_MENU_ITEM), this);
        itemIcon = findViewById(Res.id(UI_ID_ITEM_ICON));
        itemTitle = findViewById(Res.id(UI_ID_ITEM_TITLE));
        itemRedPoint = findViewById(Res.id(UI_ID_ITEM_RED));
    }

    public void bind(MenuItem item) {
        itemTitle.setText(item.getTitle());
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the dot shows.
        itemRedPoint.setVisibility(item.isNew() ? VISIBLE : INVISIBLE);
        item.setBitmapToImgView(itemIcon, false);
    }
}
