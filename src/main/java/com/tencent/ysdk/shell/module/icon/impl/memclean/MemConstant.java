package com.tencent.ysdk.shell.module.icon.impl.memclean;

/**
 * What the memory clean never touches.
 */
public final class MemConstant {
    /** Uids of system processes: root, system, phone, bluetooth, nfc, shell. */
    public static final Integer[] STSTEM_UIDS = {
            0, 1000, 1001, 1002, 1027, 2000
    };

    /** Packages kept alive: the app store, the messengers used for sign-in, and the input method. */
    public static final String[] INNER_WHITE_LIST = {
            "com.tencent.android.qqdownloader",
            "com.tencent.mobileqq",
            "com.tencent.mm",
            "com.android.inputmethod.latin"
    };

    private MemConstant() {
    }
}
