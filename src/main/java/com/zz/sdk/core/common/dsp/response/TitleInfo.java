/*
 * Wraps a native ad's title text, parsed from the "title" object. Dsp360Response.titleOf reads
 * this text as the entity title.
 */
package com.zz.sdk.core.common.dsp.response;

import com.zz.sdk.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TitleInfo {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns null for null or empty input. Non-object entries are skipped, so the result may be
	 * an empty list.
	 */
	public static List<TitleInfo> parseList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<TitleInfo> titleInfoList = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				TitleInfo titleInfo = parse(jsonObject);
				if (titleInfo != null) {
					titleInfoList.add(titleInfo);
				}
			}

			return titleInfoList;
		}

		return null;
	}

	public static TitleInfo parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		TitleInfo titleInfo = new TitleInfo();
		titleInfo.setText(JsonUtils.getString(jsonObject, "text"));

		return titleInfo;
	}
}
