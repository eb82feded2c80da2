package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu the icon opens: one row per menu item. A row opens its page in the SDK browser and
 * marks its red point read.
 */
public class FloatMenuView extends FrameLayout {
    private static final String TAG = "YSDK FloatMenuView";
    private static final String UI_LAYOUT_MENU_VIEW = "com_tencent_ysdk_icon_menu_view";
    private static final String UI_ID_MENU_LIST = "com_tencent_ysdk_icon_menu_list";

    /** Set by IconManager when the menu window is added. */
    public boolean hasBenAdded = false;

    private ViewGroup mList;
    private List<MenuItemView> mRows = new ArrayList<MenuItemView>();
    private List<MenuItem> mItems = new ArrayList<MenuItem>();

    public FloatMenuView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_MENU_VIEW), this);
        mList = findViewById(Res.id(UI_ID_MENU_LIST));
    }

    /** Rebuilds the rows from the current FloatMenu items. */
    public void updateViewContent() {
        mList.removeAllViews();
        mRows.clear();
        mItems = FloatMenu.getMenuInstance().getItems();
        for (final MenuItem item : mItems) {
            final MenuItemView row = new MenuItemView(getContext());
            row.bind(item);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(row, item);
                }
            });
            mRows.add(row);
            mList.addView(row);
        }
    }

    private void onItemClick(MenuItemView row, MenuItem item) {
        Logger.d(TAG, "item click " + item.getUniqId());
        clearSelection();
        item.setSelected(row, true);
        IconManager.getInstance().loadUrlInH5(item.getJumpUrl());
        if (item.isNew()) {
            IconRedPointManager.stateUpdate(item.getIconID(), item.getTs());
        }
        row.itemRedPoint.setVisibility(INVISIBLE);
    }

    private void clearSelection() {
        for (int i = 0; i < mRows.size() && i < mItems.size(); i++) {
            mItems.get(i).setSelected(mRows.get(i), false);
        }
    }

    /**
     * The menu is vertically centred at the left; the corrected origin moves it clear of a cutout.
     */
    public void adjustNotchIfExist(WindowManager.LayoutParams layoutParams, Point location) {
        layoutParams.x = location.x;
        layoutParams.y = location.y / 2;
    }

    public void showView(boolean isShow) {
        setVisibility(isShow ? VISIBLE : GONE);
    }

    /** The page over the menu was closed from outside: rows go back to their plain pictures. */
    public void onFloatMenuClose() {
        clearSelection();
        hasBenAdded = false;
    }
}
