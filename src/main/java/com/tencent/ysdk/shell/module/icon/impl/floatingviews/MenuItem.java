/*
 * Holds one floating-menu entry read from a JSON object: a jump URL, normal and pressed image
 * URLs, a title, a unique id and red-point state. The constructor parses only when "uniq_id" is
 * present; otherwise every string field keeps its empty default. Images load lazily:
 * setBitmapToImgView uses a cached bitmap or starts a background download through
 * YSDKThreadManager, which caches the result and posts it to the ImageView's UI thread. isNew()
 * recomputes the red-point flag from IconRedPointManager using the iconID and ts captured during
 * parsing.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class MenuItem {
    private static final String TAG = "MenuItem";

    /**
     * The presence of this key decides whether the constructor parses anything at all.
     */
    protected static final String PARA_ID = "uniq_id";
    private static final String PARA_JUMP_URL = "jmp_url";
    private static final String PARA_PIC_URL = "pic_url";
    private static final String PARA_PIC_URL_SELECTED = "click_pic_url";
    private static final String PARA_TITLE = "title";

    private static final String PARAM_RED_TAG = "red_point";

    // "red_point":{
    //         "has_red":1,
    //         "show_me":1,
    //         "id":"red_test_12345678",
    //         "last_ts":1605751980
    //     }
    private static final String PARAM_RED_FLAG = "show_me";
    private static final String PARAM_RED_HAS_RED = "has_red";
    private static final String PARAM_RED_ID = "id";
    /**
     * Read with optString, so a numeric value such as 1700 is kept as the string "1700".
     */
    private static final String PARAM_RED_TS = "last_ts";

    /**
     * These start as empty strings so the getters return "" rather than null when "uniq_id" is
     * missing or parsing stops early.
     */
    private String mJumpUrl = "";
    private String mPicUrl = "";
    private String mTitle = "";
    private String mUniqId = "";
    private String mClickPicUrl = "";

    private boolean isNew = false;
    private boolean isShow = false;

    /**
     * Both stay null unless "has_red" is positive and the matching key holds a non-empty value;
     * they are the inputs to IconRedPointManager in isNew().
     */
    private String iconID;
    private String ts;

    //记录此按钮下载的图片bitmap
    private Bitmap mPicBitmap = null;
    /**
     * Cache for the pressed-state image; like mPicBitmap, it is written on the worker thread that
     * did the download.
     */
    private Bitmap mClickBitmap = null;

    public MenuItem(JSONObject menuIconInfo) {
        if (!menuIconInfo.has(PARA_ID)) {
            Logger.d("mUniqId is not exist");
        } else {
            // A parse exception is only logged, so the item keeps whatever fields were assigned
            // before the failure.
            try {
                parseMenuItem(menuIconInfo);
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    /**
     * Runs on a worker thread and blocks on the network read. The bitmap is cached in the field
     * for its state before it is posted, so later calls reuse it. A bad URL, an I/O error or a
     * null decode leaves the cache unset, so the next call downloads again.
     */
    private void downLoadBitmap(final ImageView imageView, final boolean isSelected, final String url) {
        try {
            URL urls = new URL(url);
            InputStream is = urls.openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // The stream is closed as soon as decoding returns, whether or not a bitmap came back.
            Closer.closeStream(is);
            if (bitmap != null && !bitmap.isRecycled()) {
                if (isSelected) {
                    mClickBitmap = bitmap;
                } else {
                    mPicBitmap = bitmap;
                }
                // setImageBitmap must run on the view's UI thread, so the update is posted to it.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在imageview上加载图片
     *
     * @param iv         显示bitmap的ImageView
     * @param isSelected 是否加载点击效果图片
     * @param picUrl     图片的链接url
     */
    private void downloadAndSetBitmap(final ImageView iv, final boolean isSelected, final String picUrl) {
        // With a null or empty URL no thread is started and the view keeps its current image.
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }
        YSDKThreadManager.getInstance().start(new Runnable() {
            public void run() {
                downLoadBitmap(iv, isSelected, picUrl);
            }
        });
    }

    /**
     * optString returns "" for missing keys, so absent fields become empty strings.
     */
    private void parseMenuItem(JSONObject menuIconInfo) {
        mJumpUrl = menuIconInfo.optString(PARA_JUMP_URL);
        mPicUrl = menuIconInfo.optString(PARA_PIC_URL);
        mTitle = menuIconInfo.optString(PARA_TITLE);
        mUniqId = menuIconInfo.optString(PARA_ID);

        // "click_pic_url" is optional; when absent mClickPicUrl stays "", and setBitmapToImgView
        // then never downloads a pressed image.
        if (menuIconInfo.has(PARA_PIC_URL_SELECTED)) {
            mClickPicUrl = menuIconInfo.optString(PARA_PIC_URL_SELECTED);
        }

        if (menuIconInfo.has(PARAM_RED_TAG)) {
            // optJSONObject gives null when "red_point" is not an object, so such a value is
            // ignored.
            JSONObject red = menuIconInfo.optJSONObject(PARAM_RED_TAG);
            if (red != null) {
                parseRed(red);
            }
        }
    }

    private void parseRed(JSONObject red) {
        if (red.has(PARAM_RED_FLAG)) {
            // Any positive number counts as true: 1 gives true, while 0 or a non-numeric value
            // gives false, because optInt falls back to 0.
            isShow = red.optInt(PARAM_RED_FLAG) > 0;
        }
        if (red.has(PARAM_RED_HAS_RED)) {
            isNew = red.optInt(PARAM_RED_HAS_RED) > 0;
        }

        // The id and timestamp are captured only for items flagged "has_red".
        if (isNew) {
            if (red.has(PARAM_RED_ID)) {
                String tempID = red.optString(PARAM_RED_ID);
                if (!TextUtils.isEmpty(tempID)) {
                    iconID = tempID;
                }
            }
            if (red.has(PARAM_RED_TS)) {
                String tempTS = red.optString(PARAM_RED_TS);
                if (!TextUtils.isEmpty(tempTS)) {
                    ts = tempTS;
                }
            }
        }
    }

    public String getClickPicUrl() {
        return mClickPicUrl;
    }

    public String getIconID() {
        return iconID;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTs() {
        return ts;
    }

    public String getUniqId() {
        return mUniqId;
    }

    public boolean isNew() {
        // Each call overwrites the stored flag with the manager's answer, replacing both the
        // parsed "has_red" value and anything set through setIsNew.
        isNew = IconRedPointManager.needShowRedPoint(iconID, ts);
        return isNew;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * @param picView    需要设置bitmap的ImageView
     * @param isSelected 是否需要设置选择状态的图片
     */
    public void setBitmapToImgView(ImageView picView, boolean isSelected) {
        // The pressed state downloads only when a click URL exists. The normal state always calls
        // downloadAndSetBitmap, which itself returns early on an empty URL.
        if (isSelected) {
            if (mClickBitmap != null && !mClickBitmap.isRecycled()) {
                picView.setImageBitmap(mClickBitmap);
            } else if (!TextUtils.isEmpty(mClickPicUrl)) {
                downloadAndSetBitmap(picView, true, mClickPicUrl);
            }
        } else {
            if (mPicBitmap != null && !mPicBitmap.isRecycled()) {
                picView.setImageBitmap(mPicBitmap);
            } else {
                downloadAndSetBitmap(picView, false, mPicUrl);
            }
        }
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setSelected(MenuItemView v, boolean isSelected) {
        setBitmapToImgView(v.itemIcon, isSelected);
    }

    @Override
    public String toString() {
        // Omits the click URL, icon id and timestamp. isNew shows the last stored value, not a
        // fresh check.
        return "MenuItem{" +
                "mJumpUrl='" + mJumpUrl + '\'' +
                ", mPicUrl='" + mPicUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mUniqId='" + mUniqId + '\'' +
                ", isNew=" + isNew +
                ", isShow=" + isShow +
                '}';
    }
}
