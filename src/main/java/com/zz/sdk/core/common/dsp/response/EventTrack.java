/*
 * Holds one tracking entry: an event type and the notification URLs to call for it. parse keeps
 * only non-empty URLs and passes each one through UrlUtils.decode before storing it.
 * Dsp360Response.createEntity then routes the list to the entity by comparing the type with the
 * constants here.
 */
package com.zz.sdk.core.common.dsp.response;

import android.text.TextUtils;

import com.zz.sdk.core.common.util.UrlUtils;
import com.zz.sdk.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTrack {

	/** 事件类型 */
	public static final String EVENT_TYPE_SHOW = "SHOW";
	public static final String EVENT_TYPE_CLICK = "CLICK";
	public static final String EVENT_TYPE_OPEN = "OPEN";
	public static final String EVENT_TYPE_BEGIN_DOWNLOAD = "BEGIN_DOWNLOAD";
	public static final String EVENT_TYPE_DOWNLOAD = "DOWNLOAD";
	public static final String EVENT_TYPE_INSTALL = "INSTALL";
	public static final String EVENT_TYPE_ACTIVE = "ACTIVE";

	/**
	 * The raw "event_type" value, matched exactly against the constants above, so "show" would
	 * match none of them.
	 */
	private String eventType;
	private List<String> notifyUrls;

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public List<String> getNotifyUrls() {
		return notifyUrls;
	}

	public void setNotifyUrls(List<String> notifyUrls) {
		this.notifyUrls = notifyUrls;
	}

	/**
	 * Returns null for null or empty input. Entries that are not objects are dropped.
	 */
	public static List<EventTrack> parseList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<EventTrack> eventTrackList = new ArrayList<EventTrack>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				EventTrack eventTrack = parse(jsonObject);
				if (eventTrack != null) {
					eventTrackList.add(eventTrack);
				}
			}

			return eventTrackList;
		}

		return null;
	}

	public static EventTrack parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		EventTrack eventTrack = new EventTrack();
		eventTrack.setEventType(JsonUtils.getString(jsonObject, "event_type"));

		JSONArray urlArray = jsonObject.optJSONArray("notify_url");
		List<String> urlList = null;
		// notifyUrls stays null when "notify_url" is missing, not an array, or empty. An array
		// holding only empty strings gives an empty list instead; for example, ["", "a"] keeps
		// just the decoded "a".
		if (urlArray != null && urlArray.length() > 0) {
			urlList = new ArrayList<String>();
			for (int j = 0; j < urlArray.length(); j++) {
				String url = urlArray.optString(j);
				// 监测链接不为空时才处理并加入列表
				if (!TextUtils.isEmpty(url)) {
					url = UrlUtils.decode(url);

					urlList.add(url);
				}
			}
		}
		eventTrack.setNotifyUrls(urlList);

		return eventTrack;
	}
}
