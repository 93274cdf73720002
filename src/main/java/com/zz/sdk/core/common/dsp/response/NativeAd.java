/*
 * Holds the native ad content inside a creative's markup: creative image, linked image, title,
 * icon URL and description. parse passes each nested object to ImageInfo.parse, LinkedImage.parse
 * or TitleInfo.parse, and reads logo and desc as plain strings. Dsp360Response.createEntity takes
 * the title text, description, image fields and logo; the logo becomes the entity's icon URL.
 */
package com.zz.sdk.core.common.dsp.response;

import com.zz.sdk.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAd {

	/** 创意图 */
	private ImageInfo img;
	/** 关联图 */
	private LinkedImage linkedImg;
	/** 广告标题 */
	private TitleInfo title;
	/** 图标URL */
	private String logo;
	/** 广告描述信息 */
	private String desc;

	public ImageInfo getImg() {
		return img;
	}

	public void setImg(ImageInfo img) {
		this.img = img;
	}

	public LinkedImage getLinkedImg() {
		return linkedImg;
	}

	public void setLinkedImg(LinkedImage linkedImg) {
		this.linkedImg = linkedImg;
	}

	public TitleInfo getTitle() {
		return title;
	}

	public void setTitle(TitleInfo title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Returns null for null or empty arrays. Otherwise it returns a list, which is empty when no
	 * entry is an object.
	 */
	public static List<NativeAd> parseList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<NativeAd> nativeAdList = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				NativeAd nativeAd = parse(jsonObject);
				if (nativeAd != null) {
					nativeAdList.add(nativeAd);
				}
			}

			return nativeAdList;
		}

		return null;
	}

	public static NativeAd parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		NativeAd nativeAd = new NativeAd();
		// Each nested key is checked with has() first. If the key is present but its value is not
		// an object, the field still stays null, because optJSONObject returns null and the nested
		// parse returns null for it.
		if (jsonObject.has("img")) {
			ImageInfo imageInfo = ImageInfo.parse(jsonObject.optJSONObject("img"));
			nativeAd.setImg(imageInfo);
		}

		if (jsonObject.has("linked_img")) {
			LinkedImage linkedImage = LinkedImage.parse(jsonObject.optJSONObject("linked_img"));
			nativeAd.setLinkedImg(linkedImage);
		}

		if (jsonObject.has("title")) {
			TitleInfo titleInfo = TitleInfo.parse(jsonObject.optJSONObject("title"));
			nativeAd.setTitle(titleInfo);
		}

		nativeAd.setLogo(JsonUtils.getString(jsonObject, "logo"));
		nativeAd.setDesc(JsonUtils.getString(jsonObject, "desc"));

		return nativeAd;
	}
}
