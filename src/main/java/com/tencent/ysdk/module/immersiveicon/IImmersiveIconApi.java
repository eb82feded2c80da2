package com.tencent.ysdk.module.immersiveicon;

import java.util.HashMap;

/**
 * The immersive icon: features the game shows on its own icon, each opened by its tag.
 */
public interface IImmersiveIconApi {

    /** The configured icon version, or "" while the immersive icon is switched off. */
    String getIconVersion();

    /** Opens the page or store link of the feature whose tag (desc) is given. */
    void performFeature(String tag);

    void performFeature(String tag, HashMap<String, String> extras);

    /** The listener hears each feature's red state by tag. */
    void regOnStateChangeListener(OnStateChangeListener listener);
}
