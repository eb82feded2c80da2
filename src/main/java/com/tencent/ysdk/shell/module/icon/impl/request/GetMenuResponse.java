/*
 * Parses the get_menu server reply into public fields that the icon module reads: whether the icon
 * may be shown, the menu tag, the message and icon picture URLs, and the list of usable MenuItem
 * objects. parseJson first lets the base class read the common fields. Only a zero ret leads on to
 * parseGetMenuResponseJson, which descends into data.static and calls parseResponseStaticInfo.
 * Every field starts with a default and exceptions are caught and logged, so a reply missing keys
 * leaves the icon hidden and the menu empty instead of throwing to the caller.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMenuResponse extends HttpResponse
{
    private static final String PARAM_DATA = "data";
    private static final String PARAM_DATA_STATIC = "static";
    private static final String PARAM_DATA_DYNAMIC = "dynamic";

    // data->static的各字段

    // 按钮静态相关数据部分 menu可用按钮总列表
    private static final String PARAM_MENU_TAG = "menu_tag";
    private static final String PARAM_MENU_MSG_URL = "menu_msg_url";
    private static final String PARAM_MENU_LIST = "menu_list";
    private static final String PARAM_ICON_URL = "yyb_pic_url";
    private static final String PARAM_ICON_CAN_BE_SHOWED = "icon_can_be_showed";
    private static final String PARAM_MSG_NUM = "msg_num";
    private static final String PARAM_ITEM_ISNEW = "tips";
    private static final String PARAM_ICON_ISNEW = "icon_tip";
    private static final String PARAM_PUSH_INFO = "push_info";
    /**
     * menu_msg_url
     */
    public String mMenuMsgUrl = "";
    /**
     * yyb_pic_url
     */
    public String mIconUrl = "";

    public String mMenuTag = "";
    /**
     * mItems为menu列表中的各个menu项
     */
    public List<MenuItem> mItems = new ArrayList<MenuItem>();
    /**
     * msg_num是未读消息个数
     */
    public int msg_num = 0;
    /**
     * iconIsNew默认为false
     */
    public boolean iconIsNew = false;
    /**
     * iconCanBeShowed表示是否可以显示icon, 默认为false,即不显示
     */
    public boolean iconCanBeShowed = false;

    /**
     * 解析从服务端回来的get_menu接口的json部分data的static部分数据
     *
     * @param data
     */
    private void parseResponseStaticInfo(JSONObject data)
    {
        try
        {
            SafeJSONObject staticJson = new SafeJSONObject(data);

            // A missing key leaves the flag false. Any value above zero turns it on, so 1 shows
            // the icon, while 0 or a negative value hides it.
            if (staticJson.has(PARAM_ICON_CAN_BE_SHOWED))
            {
                iconCanBeShowed = staticJson.getInt(PARAM_ICON_CAN_BE_SHOWED) > 0;
            }

            // The tag, the URLs and the items are read only when the icon may be shown and
            // menu_list exists; otherwise they keep their empty defaults.
            if (iconCanBeShowed)
            {
                if (staticJson.has(PARAM_MENU_LIST))
                {
                    if (staticJson.has(PARAM_MENU_TAG))
                    {
                        mMenuTag = staticJson.getString(PARAM_MENU_TAG);
                    }
                    if (staticJson.has(PARAM_MENU_MSG_URL))
                    {
                        mMenuMsgUrl = staticJson.getString(PARAM_MENU_MSG_URL);
                    }

                    if (staticJson.has(PARAM_ICON_URL))
                    {
                        mIconUrl = staticJson.getString(PARAM_ICON_URL);
                    }

                    JSONArray array = staticJson.optJSONArray(PARAM_MENU_LIST);
                    // An element that is not a JSON object throws, which jumps to the catch below
                    // and stops the loop; items already added stay in mItems.
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject itemJson = array.getJSONObject(i);
                        if (itemJson != null)
                        {
                            MenuItem menuItem = new MenuItem(itemJson);
                            // An item is kept only when it has a non-empty id, title, jump URL and
                            // picture URL and its show flag is set. For example, an item with an
                            // empty title is logged and skipped, while the rest of the list is
                            // still read.
                            if (!TextUtils.isEmpty(menuItem.getUniqId())
                                    && !TextUtils.isEmpty(menuItem.getTitle())
                                    && !TextUtils.isEmpty(menuItem.getJumpUrl())
                                    && !TextUtils.isEmpty(menuItem.getPicUrl())
                                    && menuItem.isShow())
                            {
                                mItems.add(menuItem);
                            } else
                            {
                                Logger.d("item info is null or not set to not show:" + menuItem.toString());
                            }
                        }
                    }
                }
            } else
            {
                Logger.d("iconCanBeShowed is false");
            }

        } catch (Exception e)
        {
            Logger.e("parseResponseStaticInfo exception");
            e.printStackTrace();
        }


    }

    /**
     * 解析从服务端回来的get_menu接口的json
     *
     * @param json
     */
    private void parseGetMenuResponseJson(SafeJSONObject json)
    {
        try
        {
            // Without a data key the whole reply is logged as a warning and every field keeps its
            // default.
            if (json.has(PARAM_DATA))
            {
                SafeJSONObject data = new SafeJSONObject(json.getJSONObject(PARAM_DATA));
                if (data.has(PARAM_DATA_STATIC))
                {
                    parseResponseStaticInfo(data.optJSONObject(PARAM_DATA_STATIC));
                }
            } else
            {
                Logger.w("YSDK ICON", json.toString());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void parseJson(SafeJSONObject json)
    {
        super.parseBaseJson(json);
        // A nonzero ret, set by parseBaseJson, skips all menu parsing and logs the reply.
        if (ret == 0)
        {
            parseGetMenuResponseJson(json);
        } else
        {
            Logger.w("YSDK ICON", json.toString());
        }
    }
}
