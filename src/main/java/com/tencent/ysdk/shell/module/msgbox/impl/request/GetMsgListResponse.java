/*
 * Parses the message-push reply. It records the raw JSON, lets the base class read the common
 * fields, and only when ret is 0 reads the data array into msgList and the optional pay_data
 * object into isPayEnable and payMsg. Every JSON object, whether a list entry or pay_data, goes
 * through the same field mapping, where missing fields fall back to empty strings or zero. Parse
 * failures are logged and leave the public fields at the values they already held.
 */
package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMsgListResponse extends HttpResponse
{

	private static final String PARAM_DATA = "data";
	private static final String PARAM_BG_PIC_URL = "bg_pic_url";
	private static final String PARAM_H5_URL = "h5_url";
	private static final String PARAM_MESSAGE_ID = "message_id";
	private static final String PARAM_MESSAGE_TYPE = "message_type";
	private static final String PARAM_PUSH_BUTTON_TEXT = "push_button_text";
	private static final String PARAM_PUSH_BUTTON_URL = "push_button_url";
	private static final String PARAM_SHOW_DELAY_SEC = "show_delay_sec";
	private static final String PARAM_SHOW_AFTER_SEC = "show_after_sec";
	private static final String PARAM_SHOW_FREQUENCY = "show_frequency";
	private static final String PARAM_END_TIME = "end_time";
	private static final String PARAM_SHOW_TYPE = "show_type";
	private static final String PARAM_TEXT = "text";
	private static final String PARAM_ACTION_TEXT = "text";
	private static final String PARAM_ACTION_TYPE = "type";
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_BUSSINESS_ID = "bussiness_id";
	private static final String PARAM_PAY_DATA = "pay_data";
	private static final String PARAM_PAY_ENABLE = "pay_enable";
	private static final String PARAM_ACTION_AFTER_CLOSE = "action_after_close";

	/**
	 * Keyed by message id, so entries sharing an id overwrite each other and the last one in the
	 * array wins; items without an id all share the empty-string key.
	 */
	public HashMap<String, MsgItem> msgList = new HashMap<String, MsgItem>();
	/**
	 * Stays true unless pay_data is present and parses; after that it is true only when pay_enable
	 * equals "1".
	 */
	public boolean isPayEnable = true;
	public MsgItem payMsg = null;
	/**
	 * Raw root JSON as text, set by parseJson and read through getSourceData for reporting.
	 */
	private String mSourceData = "";

	private MsgItem generateMsgItem(JSONObject obj)
	{
		MsgItem item = new MsgItem();
		item.setBgPicUrl(obj.optString(PARAM_BG_PIC_URL, ""));
		item.setH5Url(obj.optString(PARAM_H5_URL, ""));
		item.setMessageId(obj.optString(PARAM_MESSAGE_ID, ""));
		item.setMessageType(obj.optInt(PARAM_MESSAGE_TYPE, 0));
		item.setPushButtonText(obj.optString(PARAM_PUSH_BUTTON_TEXT, ""));
		item.setPushButtonUrl(obj.optString(PARAM_PUSH_BUTTON_URL, ""));
		item.setShowDelaySec(obj.optInt(PARAM_SHOW_DELAY_SEC, 0));
		item.setShowAfterSec(obj.optLong(PARAM_SHOW_AFTER_SEC, 0));
		item.setShowFrequency(obj.optInt(PARAM_SHOW_FREQUENCY, 0));
		item.setEndTime(obj.optLong(PARAM_END_TIME, 0));
		item.setShowType(obj.optInt(PARAM_SHOW_TYPE, 0));
		item.setText(obj.optString(PARAM_TEXT, ""));
		item.setTitle(obj.optString(PARAM_TITLE, ""));
		item.setBussinessId(obj.optString(PARAM_BUSSINESS_ID, ""));
		item.setDuration(obj.optLong("duration_time", 0));

		// A close action is attached only when action_after_close holds a JSON object; any other
		// value leaves the item without one.
		if (obj.has(PARAM_ACTION_AFTER_CLOSE))
		{
			JSONObject actionObj = obj.optJSONObject(PARAM_ACTION_AFTER_CLOSE);
			if (null != actionObj)
			{
				MsgItem.MsgAction msgAction = new MsgItem.MsgAction();
				// type and text are set only when present, so absent keys leave MsgAction's own
				// defaults in place.
				if (actionObj.has(PARAM_ACTION_TYPE))
				{
					msgAction.setActionType(actionObj.optInt(PARAM_ACTION_TYPE));
				}

				if (actionObj.has(PARAM_TEXT))
				{
					// PARAM_ACTION_TEXT and PARAM_TEXT are both "text", so the has-check and the
					// read use the same key.
					msgAction.setText(actionObj.optString(PARAM_ACTION_TEXT));
				}
				item.setMsgAction(msgAction);
			}
		}


		return item;
	}

	private boolean parseDataFromJson(SafeJSONObject safeJSONObject)
	{
		boolean ret = true;
		if (!safeJSONObject.has(PARAM_DATA))
		{
			Logger.w("YSDK MSGBOX", safeJSONObject.toString());
			ret = false;
		} else
		{
			try
			{

				// The data value is read as a string and re-parsed; if it is not JSON array text
				// the constructor throws before the loop, so nothing is added.
				JSONArray dataArray = new JSONArray(safeJSONObject.optString(PARAM_DATA));
				int dataCount = dataArray.length();
				for (int i = 0; i < dataCount; i++)
				{
					JSONObject data = dataArray.optJSONObject(i);
					// Array entries that are not objects are skipped.
					if (null != data)
					{
						MsgItem item = generateMsgItem(data);
						msgList.put(item.getMessageId(), item);

					}
				}
			} catch (Exception e)
			{
				ret = false;
				Logger.w("YSDK MSGBOX", "parseJsonArray false");
			}
		}
		return ret;
	}

	private void parseGetMsgListResponseJson(SafeJSONObject safeJSONObject)
	{
		// The two parts run independently and their results are ignored, so a missing data array
		// does not stop pay_data parsing.
		parseDataFromJson(safeJSONObject);
		parsePayDataFromJson(safeJSONObject);
	}


	/**
	 * 解析支付相关数据
	 */
	private boolean parsePayDataFromJson(SafeJSONObject safeJSONObject)
	{
		boolean ret = true;
		if (null == safeJSONObject.opt(PARAM_PAY_DATA))
		{
			Logger.w("YSDK MSGBOX", safeJSONObject.toString());
			ret = false;
		} else
		{
			try
			{
				JSONObject payJson = new JSONObject(safeJSONObject.optString(PARAM_PAY_DATA, ""));
				// optString turns a numeric 1 into "1" as well, so both count as enabled; any
				// other value, or a missing key, gives false.
				isPayEnable = payJson.optString(PARAM_PAY_ENABLE, "0").equals("1");
				// payMsg is built from the pay_data object itself, with the same field mapping as
				// list items.
				payMsg = generateMsgItem(payJson);
			} catch (Exception e)
			{
				Logger.w("YSDK MSGBOX", safeJSONObject.toString() + "Error:" + e.getMessage());
				ret = false;
			}
		}
		return ret;
	}

	public String getSourceData()
	{
		return mSourceData;
	}

	@Override
	public void parseJson(SafeJSONObject root)
	{
		// Stored before ret is checked, so failed replies are still available through
		// getSourceData.
		mSourceData = root.toString();
		super.parseBaseJson(root);
		// ret is the field filled in by parseBaseJson just above.
		if (ret == 0)
		{
			parseGetMsgListResponseJson(root);
		} else
		{
			Logger.w("YSDK MSGBOX", root.toString());
		}
	}


}
