/*
 * Clamps a floating icon's proposed top-left position so it stays clear of a display notch,
 * changing the passed Point in place. correctLocation first checks for a notch source, a notch and
 * non-null arguments. It then picks the landscape or portrait path from the activity's
 * orientation. Each path first rewrites the shared mScreenRect to the screen area minus the notch,
 * then adjusts x (landscape) or y (portrait). Subclasses supply the notch source and may let the
 * icon slide beside the notch through isAroundNotch, unless the caller passes force.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchInfo;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;

public abstract class AbstractIconViewInterceptor implements IconViewInterceptor {
	private static final String TAG = "AbstractIconViewInterceptor";

	/**
	 * May return null, in which case correctLocation leaves the location untouched and returns
	 * false.
	 */
	protected abstract INotch getINotch();

	/**
	 * 允许移动进刘海区域
	 */
	protected boolean isAroundNotch() {
		// With false, the icon is kept out of the whole strip the notch lies in; with true, it may
		// sit beside the notch along the rest of that edge.
		return false;
	}

	private YSDKSystem mSystem;

	public AbstractIconViewInterceptor(@NonNull YSDKSystem system) {
		this.mSystem = system;
	}

	/**
	 * One instance is overwritten by each landscape or portrait correction, and getScreenRect
	 * hands out this same object, so its bounds reflect the latest correction.
	 */
	private Rect mScreenRect = new Rect();

	@Override
	public boolean correctLocation(View target, Point location, boolean force) {
		INotch inotch = getINotch();
		if (inotch == null) {
			Logger.d(TAG, "iNotch null");
			return false;
		}
		NotchInfo notchInfo = inotch.getNotchInfo(mSystem.getActivity());
		if (!notchInfo.hasNotch()) {
			return false;
		}

		if (target == null) {
			Logger.d(TAG, "target null");
			return false;
		}
		if (location == null) {
			Logger.d(TAG, "location null");
			return false;
		}

		correctLocationByOrientation(target
			, DeviceUtils.getOrientation(mSystem.getActivity())
			, notchInfo, location, force);
		// True means a notch was found and a correction pass ran, even if the point did not move.
		return true;
	}

	@Override
	public Rect getScreenRect() {
		return mScreenRect;
	}

	private void correctLocationByOrientation(View target
		, int orientation, NotchInfo notchInfo, Point location, boolean force) {
		Rect notchRect = notchInfo.getRect();

		int screenW = ViewUtils.getScreenWindowWidth(mSystem.getActivity());
		int screenH = ViewUtils.getScreenWindowHeight(mSystem.getActivity());
		// Any other orientation value matches neither branch, leaving both location and
		// mScreenRect unchanged.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			correctLocationOnLandscape(screenW, screenH, notchRect, target, location, force);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			correctLocationOnPortrait(screenW, screenH, notchRect, target, location, force);
		}
	}

	/**
	 * 横屏页面，刘海位于左侧或右侧
	 */
	private void correctLocationOnLandscape(int screenW
		, int screenH, Rect notchRect, View target, Point location, boolean force) {
		int cutoutW = notchRect.right - notchRect.left;
		mScreenRect.left = 0;
		mScreenRect.top = 0;
		// The notch width is taken off the right edge only, whichever side the notch is on.
		mScreenRect.right = screenW - cutoutW;
		mScreenRect.bottom = screenH;

		// force always takes the strict clamp. A notch whose rect starts at x = 0 is treated as on
		// the left; any other notch is treated as on the right.
		if (isAroundNotch() && !force) {
			// 刘海左边
			if (notchRect.left == 0) {
				modifyLocationXAroundLeftNotch(screenW, notchRect, target, location, cutoutW);
			} else {
				// 刘海右边
				modifyLocationXAroundRightNotch(notchRect, target, location);
			}
		} else {
			modifyLocationX(screenW, target, location, cutoutW);
		}
	}

	/**
	 * 竖屏页面，刘海位于顶部
	 */
	private void correctLocationOnPortrait(int screenW
		, int screenH, Rect notchRect, View target, Point location, boolean force) {
		mScreenRect.left = 0;
		mScreenRect.top = 0;
		mScreenRect.right = screenW;
		int cutoutH = notchRect.bottom - notchRect.top;
		mScreenRect.bottom = screenH - cutoutH;

		if (isAroundNotch() && !force) {
			if (isXInNotchArea(location, notchRect, target)) {
				modifyLocationY(screenH, target, location, cutoutH);
			} else if (location.y > screenH - target.getHeight()) {
				location.y = screenH - target.getHeight();
			}
		} else {
			modifyLocationY(screenH, target, location, cutoutH);
		}
	}

	private boolean isXInNotchArea(Point location, Rect notchRect, View target) {
		// True when the icon's horizontal span overlaps the notch: with a notch from 500 to 700
		// and a measured width of 100, x from 401 to 699 counts.
		if (location.x > notchRect.left - target.getMeasuredWidth() && location.x < notchRect.right) {
			return true;
		}
		return false;
	}


	private boolean isYInNotchArea(Point location, Rect notchRect, View target) {
		// Same overlap test vertically, using the laid-out height: a notch from 0 to 200 and a
		// height of 100 match y from -99 to 199.
		if (location.y > notchRect.top - target.getHeight() && location.y < notchRect.bottom) {
			return true;
		}
		return false;
	}

	private void modifyLocationX(int screenW, View target, Point location, int cutoutW) {
		// Keeps a cutoutW margin on both sides: with screenW 2340, cutoutW 80 and icon width 100,
		// x = 50 becomes 80 and x = 2200 becomes 2160.
		if (location.x <= cutoutW) {
			location.x = cutoutW;
		} else if (location.x > screenW - cutoutW - target.getWidth()) {
			location.x = screenW - cutoutW - target.getWidth();
		}
	}


	private void modifyLocationXAroundLeftNotch(int screenW, Rect notchRect, View target, Point location, int cutoutW) {
		if (isYInNotchArea(location, notchRect, target)) {
			// Level with a left notch, the icon is pushed to its right. Away from the notch, only
			// the right screen edge limits x, so x may go down to 0 and lower.
			if (location.x < cutoutW) {
				location.x = cutoutW;
			} else if (location.x > screenW - target.getWidth()) {
				location.x = screenW - target.getWidth();
			}
		} else if (location.x > screenW - target.getWidth()) {
			location.x = screenW - target.getWidth();
		}
	}

	private void modifyLocationXAroundRightNotch(Rect notchRect, View target, Point location) {
		if (isYInNotchArea(location, notchRect, target)) {
			// Level with a right notch, the icon's right edge stops at the notch's left edge.
			if (location.x > notchRect.left - target.getWidth()) {
				location.x = notchRect.left - target.getWidth();
			} else if (location.x < 0) {
				location.x = 0;
			}
		} else if (location.x < 0) {
			location.x = 0;
		}
	}

	private void modifyLocationY(int screenH, View target, Point location, int cutoutH) {
		// With cutoutH 90, screenH 2000 and icon height 100, y = 30 becomes 90 and y = 1950
		// becomes 1900.
		if (location.y <= cutoutH) {
			location.y = cutoutH;
		} else if (location.y > screenH - target.getHeight()) {
			location.y = screenH - target.getHeight();
		}
	}
}
