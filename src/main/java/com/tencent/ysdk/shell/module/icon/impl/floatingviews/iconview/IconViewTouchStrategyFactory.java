/*
 * Builds the common touch strategy on the plugin context and attaches one interceptor for cutout
 * correction. That interceptor's cutout source is a DisplayCutoutNotch made once per call and
 * returned by every getINotch call.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.notch.DisplayCutoutNotch;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.AbstractIconViewInterceptor;

/**
 * Builds the touch strategy of the floating icon, with the cutout correction.
 */
public class IconViewTouchStrategyFactory {

    private IconViewTouchStrategyFactory() {
    }

    public static IconViewTouchStrategy getCommonTouchStrategy(YSDKSystem system,
                                                               IconViewTouchStrategy.IconViewTouchCallback callback) {
        IconViewTouchStrategy strategy = new IconViewCommonTouchStrategy(system.getPluginContext(), callback);
        // A final local, so the anonymous interceptor returns this same instance each time instead
        // of a new one.
        final INotch notch = new DisplayCutoutNotch();
        strategy.addInterceptor(new AbstractIconViewInterceptor(system) {
            @Override
            protected INotch getINotch() {
                return notch;
            }
        });
        return strategy;
    }
}
