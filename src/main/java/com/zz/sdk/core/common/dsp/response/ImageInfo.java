/*
 * Holds a native ad's creative image: its URL and pixel size. NativeAd.parse builds it from the
 * "img" object, and Dsp360Response.createEntity copies the url, width and height into the entity.
 */
package com.zz.sdk.core.common.dsp.response;

import com.zz.sdk.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageInfo {

	private String url;
	private int width;
	private int height;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Returns null for null or empty input. Non-object entries are skipped, so the result may be
	 * an empty list.
	 */
	public static List<ImageInfo> parseList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				ImageInfo imageInfo = parse(jsonObject);
				if (imageInfo != null) {
					imageInfoList.add(imageInfo);
				}
			}

			return imageInfoList;
		}

		return null;
	}

	public static ImageInfo parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		ImageInfo imageInfo = new ImageInfo();
		imageInfo.setUrl(JsonUtils.getString(jsonObject, "url"));
		// A missing or non-numeric size becomes -1, while a numeric string such as "320" is
		// coerced to 320.
		imageInfo.setWidth(jsonObject.optInt("width", -1));
		imageInfo.setHeight(jsonObject.optInt("height", -1));

		return imageInfo;
	}
}
