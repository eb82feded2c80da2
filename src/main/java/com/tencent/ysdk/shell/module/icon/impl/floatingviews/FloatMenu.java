package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuResponse;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating menu as the server last sent it: whether the icon may show, the menu tag sent back
 * on the next request, and the items.
 */
public class FloatMenu {
    private static volatile FloatMenu sInstance;

    private boolean mIconCanBeShowed = false;
    private boolean mIconIsNew = false;
    private String mMenuTag = "";
    private List<MenuItem> mItems = new ArrayList<MenuItem>();

    private FloatMenu() {
    }

    public static FloatMenu getMenuInstance() {
        if (sInstance == null) {
            synchronized (FloatMenu.class) {
                if (sInstance == null) {
                    sInstance = new FloatMenu();
                }
            }
        }
        return sInstance;
    }

    /**
     * Takes a get_menu reply. The icon is new when any item still has an unread red point.
     */
    public synchronized void setMenu(GetMenuResponse response) {
        mIconCanBeShowed = response.ret == 0 && response.iconCanBeShowed;
        mMenuTag = response.mMenuTag;
        mItems = new ArrayList<MenuItem>(response.mItems);
        refreshIconIsNew();
    }

    /** Recomputes the icon's red dot from the items' red points. */
    public synchronized void refreshIconIsNew() {
        boolean isNew = false;
        for (MenuItem item : mItems) {
            if (item.isNew()) {
                isNew = true;
            }
        }
        mIconIsNew = isNew;
    }

    public synchronized List<MenuItem> getItems() {
        return new ArrayList<MenuItem>(mItems);
    }

    public String getMenuTag() {
        return mMenuTag;
    }

    public boolean isIconCanBeShowed() {
        return mIconCanBeShowed;
    }

    /** The icon stays hidden inside the sandbox host. */
    public boolean isSandboxIconCanBeShowed() {
        return !SandboxConfig.isSandboxEnv();
    }

    public boolean getIconIsNew() {
        return mIconIsNew;
    }

    public void setIconIsNew(boolean isNew) {
        mIconIsNew = isNew;
    }
}
