/*
 * Parses a 360 DSP bid response and converts it into ZZAdEntity objects. parseJson must run first:
 * it stores the bid ID and the AdSpace list from "ads". parseAds then walks that list and calls
 * createEntity for every creative in every space. createEntity flattens the nested markup, native
 * ad, image, title, interaction and event tracks into one entity. It uses actionTypeOf for the
 * click behaviour, and groupIdOf plus the inherited resolveAdStyle for the view type.
 */
package com.zz.sdk.core.common.dsp.response;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.dsp.DspDataParser;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dsp360Response extends DspDataParser {

	/** 流量接入平台交易ID */
	private String bid;

	/** 响应的广告数据 */
	private List<AdSpace> adSpaces;

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public List<AdSpace> getAdSpaces() {
		return adSpaces;
	}

	public void setAdSpaces(List<AdSpace> adSpaces) {
		this.adSpaces = adSpaces;
	}

	@Override
	public void parseJson(JSONObject jo) {
		// A null object leaves the fields untouched. A response without "ads" leaves adSpaces
		// null, which parseAds treats as no ads.
		if (jo == null) {
			return;
		}

		this.setBid(JsonUtils.getString(jo, "bid"));

		// 解析广告信息
		if (jo.has("ads")) {
			JSONArray jsonArray = jo.optJSONArray("ads");
			List<AdSpace> adSpaceList = AdSpace.parseList(jsonArray);
			this.setAdSpaces(adSpaceList);
		}
	}

	/**
	 * 根据360广告代码，生成ZZ广告对象列表
	 *
	 * @param config Dsp配置信息
	 */
	@Override
	public List<ZZAdEntity> parseAds(Context context, DspConfig config) {
		// Returns null, not an empty list, when config is missing or nothing was parsed. Past
		// these checks the result is a list, which is empty if no space has usable creatives.
		if (config == null) {
			Logger.d("DSP", "<DSP拉取>根据360响应广告对象生成ZZAdEntity对象失败, Dsp配置信息对象["
				+ config + "]为空.");
			return null;
		}

		if (adSpaces == null || adSpaces.isEmpty()) {
			Logger.d("DSP", "<DSP拉取>根据360响应广告对象生成ZZAdEntity对象失败, 360响应广告列表为空.");
			return null;
		}

		List<ZZAdEntity> adEntityList = new ArrayList<>();
		for (AdSpace adSpace  : adSpaces) {
			// 获取广告创意列表
			List<Creative> creativeList = null;
			if (adSpace != null) {
				creativeList = adSpace.getCreatives();
			}
			// Null spaces and spaces without creatives are skipped; the loop goes on to the next
			// space.
			if (creativeList == null || creativeList.isEmpty()) {
				continue;
			}
			String adspaceId = adSpace.getAdspaceId();
			for (Creative creative : creativeList) {
				ZZAdEntity entity = createEntity(adspaceId, creative, config);
				if (entity != null) {
					adEntityList.add(entity);
				}
			}
		}

		return adEntityList;
	}

	/**
	 * Returns null only for a null creative or config. Every other creative yields an entity, even
	 * with missing fields, which stay null or carry the -1 parse defaults.
	 */
	private static ZZAdEntity createEntity(String adspaceId, Creative creative, DspConfig config) {
		if (creative == null || config == null) {
			return null;
		}

		AdMarkup adm = creative.getAdm();

		NativeAd nativeAd = null;
		if (adm != null) {
			nativeAd = adm.getNativeAd();
		}

		ImageInfo imageInfo = null;
		if (nativeAd != null) {
			imageInfo = nativeAd.getImg();
		}

		Interaction interaction = creative.getInteractionObject();

		ZZAdEntity entity = new ZZAdEntity();
		// dsp返回的 bannerId
		entity.setAdId(String.valueOf(creative.getBannerId()));

		// 交互类型
		entity.setActionType(actionTypeOf(creative));

		entity.setTitle(titleOf(nativeAd));
		entity.setDesc(nativeAd != null ? nativeAd.getDesc() : null);

		entity.setImgUrl(imageInfo != null ? imageInfo.getUrl() : null);
		entity.setWidth(imageInfo != null ? imageInfo.getWidth() : null);
		entity.setHeight(imageInfo != null ? imageInfo.getHeight() : null);

		entity.setIconUrl(nativeAd != null ? nativeAd.getLogo() : null);

		// Android APP包名
		entity.setPackageName(creative.getPackageName());
		// Android APP版本号
		entity.setVersionCode(creative.getVersionCode());

		// 营销信息
		entity.setDetailUrl(interaction != null ? interaction.getUrl() : null);
		entity.setDeepLink(interaction != null ? interaction.getDeepLink() : null);

		// 下载链接
		entity.setDownloadUrl(entity.getDetailUrl());

		// 展示类型
		int viewType = groupIdOf(creative.getAdmType());
		// resolveAdStyle receives the entity after its content fields are filled.
		viewType = resolveAdStyle(viewType, entity, config);
		entity.setViewType(viewType);

		// dsp 配置信息
		entity.setDspConfigInfo(config);

		// 监测链接
		List<EventTrack> eventTracks = creative.getEventTracks();
		if (eventTracks != null && !eventTracks.isEmpty()) {
			// Unknown event types are ignored. If two tracks share a type, the setter runs for
			// each, and the later list is passed last.
			for (EventTrack eventTrack : eventTracks) {
				if (eventTrack == null) {
					continue;
				}
				String eventType = JsonUtils.asString(eventTrack.getEventType());
				if (EventTrack.EVENT_TYPE_SHOW.equals(eventType)) {
					entity.setEventShowUrlList(eventTrack.getNotifyUrls());
				} else if (EventTrack.EVENT_TYPE_CLICK.equals(eventType)) {
					entity.setEventClickUrlList(eventTrack.getNotifyUrls());
				} else if (EventTrack.EVENT_TYPE_OPEN.equals(eventType)) {
					entity.setEventOpenUrlList(eventTrack.getNotifyUrls());
				} else if (EventTrack.EVENT_TYPE_BEGIN_DOWNLOAD.equals(eventType)) {
					entity.setEventStartDownloadUrlList(eventTrack.getNotifyUrls());
				} else if (EventTrack.EVENT_TYPE_DOWNLOAD.equals(eventType)) {
					entity.setEventDownloadSuccessUrlList(eventTrack.getNotifyUrls());
				} else if (EventTrack.EVENT_TYPE_INSTALL.equals(eventType)) {
					entity.setEventInstallSuccessUrlList(eventTrack.getNotifyUrls());
				} else if (EventTrack.EVENT_TYPE_ACTIVE.equals(eventType)) {
					entity.setEventActiveUrlList(eventTrack.getNotifyUrls());
				}
			}
		}

		return entity;
	}

	/**
	 * 确定交互类型
	 */
	private static int actionTypeOf(Creative creative) {
		// 交互类型
		String interactionType = JsonUtils.asString(creative.getInteractionType());

		// 无交互
		if (Creative.INTERACTION_NO_INTERACTION.equals(interactionType)) {
			return 0;
		} else if (Creative.INTERACTION_BROWSE.equals(interactionType)) {
			// 浏览
			String openType = JsonUtils.asString(creative.getOpenType());
			// BROWSE with INNER gives 1, and with ALL or OUTER gives 2. Any other open type, such
			// as lowercase "inner", falls through to the final 0. DOWNLOAD gives 3, and
			// NO_INTERACTION or an unknown or missing interaction type gives 0.
			if (Creative.OPEN_TYPE_ALL.equals(openType)) {
				return 2;
			} else if (Creative.OPEN_TYPE_INNER.equals(openType)) {
				return 1;
			} else if (Creative.OPEN_TYPE_OUTER.equals(openType)) {
				return 2;
			}
		} else if (Creative.INTERACTION_DOWNLOAD.equals(interactionType)) {
			// 下载
			return 3;
		}

		return 0;
	}

	/**
	 * Returns null when the native ad or its title object is absent.
	 */
	private static String titleOf(NativeAd nativeAd) {
		TitleInfo titleInfo = null;
		if (nativeAd != null) {
			titleInfo = nativeAd.getTitle();
		}
		return titleInfo != null ? titleInfo.getText() : null;
	}

	private static int groupIdOf(String admType) {
		// A null or empty string is caught before the comparisons. It maps to STYLE_UNKNOWN, the
		// same result as an unmatched code such as "2".
		if (TextUtils.isEmpty(admType)) {
			return STYLE_UNKNOWN;
		}

		int groupId = STYLE_UNKNOWN;
		if ("0".equals(admType)) {
			groupId = STYLE_TEXT;
		} else if ("1".equals(admType)) {
			groupId = STYLE_SPLASH;
		} else if ("3".equals(admType)) {
			groupId = STYLE_FEED;
		}

		return groupId;
	}

}
