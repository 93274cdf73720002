/*
 * Holds a native ad's linked image, with the same url, width and height shape as ImageInfo.
 * NativeAd.parse builds it from the "linked_img" object, and width and height default to -1 when
 * missing or non-numeric.
 */
package com.zz.sdk.core.common.dsp.response;

import com.zz.sdk.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkedImage {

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
	 * Returns null for null or empty input. An array with no object entries yields an empty list.
	 */
	public static List<LinkedImage> parseList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<LinkedImage> linkedImageList = new ArrayList<LinkedImage>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				LinkedImage linkedImage = parse(jsonObject);
				if (linkedImage != null) {
					linkedImageList.add(linkedImage);
				}
			}

			return linkedImageList;
		}

		return null;
	}

	public static LinkedImage parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		LinkedImage linkedImage = new LinkedImage();
		linkedImage.setUrl(JsonUtils.getString(jsonObject, "url"));
		// optInt coerces numeric strings, so "width":"640" gives 640.
		linkedImage.setWidth(jsonObject.optInt("width", -1));
		linkedImage.setHeight(jsonObject.optInt("height", -1));

		return linkedImage;
	}
}
