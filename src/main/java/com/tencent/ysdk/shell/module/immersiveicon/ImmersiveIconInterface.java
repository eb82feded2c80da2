package com.tencent.ysdk.shell.module.immersiveicon;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;

import java.util.HashMap;

/**
 * What module "immersiveIcon" offers to its API and to the red-point manager.
 */
public interface ImmersiveIconInterface {

    String getImmersiveIconVersion();

    void performImmersiveIconAction(String tag);

    void performImmersiveIconAction(String tag, HashMap<String, String> extra);

    void regOnStateChangeListener(OnStateChangeListener listener);

    /** innerTag is a red-point id; the listener hears the matching feature's tag. */
    void notifyStateChange(String innerTag, boolean hasNew);
}
