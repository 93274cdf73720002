/*
 * Represents one ad space from the response's "ads" array: its ID and the creatives served into
 * it. Dsp360Response.parseJson reaches parse through parseList, and parse hands the "creative"
 * array to Creative.parseList.
 */
package com.zz.sdk.core.common.dsp.response;

import com.zz.sdk.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSpace {

	private String adspaceId;           // 广告位id

	/** 响应的广告数据 */
	private List<Creative> creatives;

	public String getAdspaceId() {
		return adspaceId;
	}

	public void setAdspaceId(String adspaceId) {
		this.adspaceId = adspaceId;
	}

	public List<Creative> getCreatives() {
		return creatives;
	}

	public void setCreatives(List<Creative> creatives) {
		this.creatives = creatives;
	}

	/**
	 * Same null rules as the other parseList methods: null or empty input gives null, and
	 * non-object entries are dropped.
	 */
	public static List<AdSpace> parseList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<AdSpace> adSpaceList = new ArrayList<AdSpace>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				AdSpace adSpace = parse(jsonObject);
				if (adSpace != null) {
					adSpaceList.add(adSpace);
				}
			}

			return adSpaceList;
		}

		return null;
	}

	public static AdSpace parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		AdSpace adSpace = new AdSpace();
		adSpace.setAdspaceId(JsonUtils.getString(jsonObject, "adspace_id"));

		// 解析 广告 数据
		if (jsonObject.has("creative")) {
			// If "creative" is empty or is not an array, Creative.parseList returns null.
			// Creatives then stays null and Dsp360Response.parseAds skips this space.
			JSONArray jsonArray = jsonObject.optJSONArray("creative");
			List<Creative> creativeList = Creative.parseList(jsonArray);
			adSpace.setCreatives(creativeList);
		}

		return adSpace;
	}
}
