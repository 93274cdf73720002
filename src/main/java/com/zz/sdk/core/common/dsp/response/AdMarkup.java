/*
 * Holds one creative's "adm" object: a source string plus an optional native ad built by
 * NativeAd.parse. Creative.parse calls parse on its "adm" key, and parseList maps an array onto a
 * list of markups.
 */
package com.zz.sdk.core.common.dsp.response;

import com.zz.sdk.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMarkup {

	/** 广告材料来源 */
	private String source;

	/**
	 * Null when the JSON has no "native" key or its value is not an object.
	 */
	private NativeAd nativeAd;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public NativeAd getNativeAd() {
		return nativeAd;
	}

	public void setNativeAd(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}

	/**
	 * Returns null for a null or empty array. Entries that are not objects are skipped, so an
	 * array like [1, 2] yields an empty list rather than null.
	 */
	public static List<AdMarkup> parseList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<AdMarkup> adMarkupList = new ArrayList<AdMarkup>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				AdMarkup adMarkup = parse(jsonObject);
				if (adMarkup != null) {
					adMarkupList.add(adMarkup);
				}
			}

			return adMarkupList;
		}

		return null;
	}

	public static AdMarkup parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		AdMarkup adMarkup = new AdMarkup();
		adMarkup.setSource(JsonUtils.getString(jsonObject, "source"));

		// 获取 Native 广告数据
		if (jsonObject.has("native")) {
			NativeAd nativeAd = NativeAd.parse(jsonObject.optJSONObject("native"));
			adMarkup.setNativeAd(nativeAd);
		}

		return adMarkup;
	}
}
