/*
 * Models one creative from the "creative" array: identifiers, interaction settings, app package
 * data, markup, expiry and tracking lists. parse reads scalar fields directly and hands nested
 * objects to Interaction.parse, AdMarkup.parse and EventTrack.parseList. Dsp360Response compares
 * against the string constants here when it picks the action type, and those comparisons are exact
 * and case-sensitive.
 */
package com.zz.sdk.core.common.dsp.response;

import com.zz.sdk.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Creative {

	/** 广告创意素材类型，PIC：图片类型；HTML：视频、图片、文字混合类型; NATIVE：Native广告材料类型*/
	public static final String TYPE_ADM_PIC = "PIC";
	public static final String TYPE_ADM_HTML = "HTML";
	public static final String TYPE_ADM_NATIVE = "NATIVE";
	/** OpenType: 广告创意点击后展示方式 */
	public static final String OPEN_TYPE_ALL = "ALL";
	public static final String OPEN_TYPE_INNER = "INNER";
	public static final String OPEN_TYPE_OUTER = "OUTER";
	/** 交互类型，点击广告后的操作定义，详情如下</br>
	 * NO_INTERACTION：无交互；</br>
	 * BROWSE：点击后使用浏览器打开交互后的内容；</br>
	 * DOWNLOAD：下载该内容*/
	public static final String INTERACTION_NO_INTERACTION = "NO_INTERACTION";
	public static final String INTERACTION_BROWSE = "BROWSE";
	public static final String INTERACTION_DOWNLOAD = "DOWNLOAD";

	/**
	 * Set to -1 when "banner_id" is missing or not numeric. createEntity turns it into the
	 * entity's ad ID, so a missing value becomes the string "-1".
	 */
	private int bannerId;

	private int adspaceSlotSeq;             // 广告位位置

	// 交互信息
	private String interactionType;
	private String openType;                // 广告创意点击后展示方式
	/**
	 * Null unless "interaction_object" holds an object. When it is null, createEntity leaves the
	 * detail, download and deep link URLs null.
	 */
	private Interaction interactionObject;

	private String packageName;     // Android APP包名
	/**
	 * Set to -1 when "version_code" is missing, and copied unchanged into the entity.
	 */
	private int versionCode;        // Android APP版本号

	private String admType;                 // 广告创意素材类型
	/**
	 * Null when "adm" is absent or not an object. The entity then gets no title, description,
	 * image or icon.
	 */
	private AdMarkup adm;

	private String validDate;               // 广告创意过期时间

	/**
	 * Null when "event_track" is absent or empty (see EventTrack.parseList).
	 */
	private List<EventTrack> eventTracks;

	public int getBannerId() {
		return bannerId;
	}

	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}

	public int getAdspaceSlotSeq() {
		return adspaceSlotSeq;
	}

	public void setAdspaceSlotSeq(int adspaceSlotSeq) {
		this.adspaceSlotSeq = adspaceSlotSeq;
	}

	public String getInteractionType() {
		return interactionType;
	}

	public void setInteractionType(String interactionType) {
		this.interactionType = interactionType;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public Interaction getInteractionObject() {
		return interactionObject;
	}

	public void setInteractionObject(Interaction interactionObject) {
		this.interactionObject = interactionObject;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getAdmType() {
		return admType;
	}

	public void setAdmType(String admType) {
		this.admType = admType;
	}

	public AdMarkup getAdm() {
		return adm;
	}

	public void setAdm(AdMarkup adm) {
		this.adm = adm;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public List<EventTrack> getEventTracks() {
		return eventTracks;
	}

	public void setEventTracks(List<EventTrack> eventTracks) {
		this.eventTracks = eventTracks;
	}

	/**
	 * Returns null for null or empty input. Otherwise it returns a list, which is empty if no
	 * entry is an object.
	 */
	public static List<Creative> parseList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<Creative> creativeList = new ArrayList<Creative>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Creative creative = parse(jsonObject);
				if (creative != null) {
					creativeList.add(creative);
				}
			}

			return creativeList;
		}

		return null;
	}

	public static Creative parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		Creative creative = new Creative();
		// optInt also accepts numeric strings, so "banner_id":"12" gives 12. Anything unparsable
		// falls back to -1.
		creative.setBannerId(jsonObject.optInt("banner_id", -1));

		creative.setAdspaceSlotSeq(jsonObject.optInt("adspace_slot_seq", -1));

		creative.setInteractionType(JsonUtils.getString(jsonObject, "interaction_type"));
		creative.setOpenType(JsonUtils.getString(jsonObject, "open_type"));
		// If the key holds anything but an object, optJSONObject gives null, Interaction.parse
		// returns null, and the field stays null.
		if (jsonObject.has("interaction_object")) {
			Interaction interaction = Interaction.parse(jsonObject.optJSONObject("interaction_object"));
			creative.setInteractionObject(interaction);
		}

		creative.setPackageName(JsonUtils.getString(jsonObject, "package_name"));
		creative.setVersionCode(jsonObject.optInt("version_code", -1));

		// adm_type is kept as the raw string. Dsp360Response.groupIdOf maps only the exact codes
		// "0", "1" and "3"; every other value gives -1.
		creative.setAdmType(JsonUtils.getString(jsonObject, "adm_type"));
		if (jsonObject.has("adm")) {
			AdMarkup adMarkup = AdMarkup.parse(jsonObject.optJSONObject("adm"));
			creative.setAdm(adMarkup);
		}

		creative.setValidDate(JsonUtils.getString(jsonObject, "valid_date"));

		if (jsonObject.has("event_track")) {
			List<EventTrack> eventTrackList = EventTrack.parseList(jsonObject.optJSONArray("event_track"));
			creative.setEventTracks(eventTrackList);
		}

		return creative;
	}
}
