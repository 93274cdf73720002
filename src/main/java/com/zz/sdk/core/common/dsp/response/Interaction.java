/*
 * Holds a creative's click-through data: marketing URL, deep link, phone, mail and message
 * strings. Creative.parse builds it from "interaction_object", and parse reads each key as a
 * string via JsonUtils.getString. In Dsp360Response.createEntity the URL becomes both the entity's
 * detail URL and its download URL, and the deep link is copied as is.
 */
package com.zz.sdk.core.common.dsp.response;

import com.zz.sdk.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Interaction {

	/** 营销链接 */
	private String url;

	/** 广告的DeepLink */
	private String deepLink;

	/** 电话 */
	private String phone;

	/** 邮件 */
	private String mail;

	/** 短信 */
	private String msg;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDeepLink() {
		return deepLink;
	}

	public void setDeepLink(String deepLink) {
		this.deepLink = deepLink;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Same null rules as the sibling parsers: a null or empty array gives null, and entries that
	 * are not objects are dropped. An array with no object entries therefore yields an empty list.
	 */
	public static List<Interaction> parseList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<Interaction> interactionList = new ArrayList<Interaction>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Interaction interaction = parse(jsonObject);
				if (interaction != null) {
					interactionList.add(interaction);
				}
			}

			return interactionList;
		}

		return null;
	}

	public static Interaction parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		Interaction interaction = new Interaction();
		interaction.setUrl(JsonUtils.getString(jsonObject, "url"));
		interaction.setDeepLink(JsonUtils.getString(jsonObject, "deep_link"));
		interaction.setPhone(JsonUtils.getString(jsonObject, "phone"));
		interaction.setMail(JsonUtils.getString(jsonObject, "mail"));
		interaction.setMsg(JsonUtils.getString(jsonObject, "msg"));

		return interaction;
	}
}
