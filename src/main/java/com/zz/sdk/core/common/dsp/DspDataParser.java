/*
 * Defines how a DSP response becomes ad entities and which display style an ad gets. Subclasses
 * read the response with parseJson and then build ZZAdEntity objects with parseAds, which is the
 * order DspAdLoader calls them in. The static resolveAdStyle turns a style group and a material
 * type into a numeric style and checks that the ad carries the content that style needs. When it
 * does not, resolveAdStyle falls back to a style chosen from the content, and it fills in icon,
 * title or description for the icon styles. fallbackAdStyle holds the content priority that the
 * feed group also repeats.
 */
package com.zz.sdk.core.common.dsp;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.entity.DspConfig;

import java.util.List;

import org.json.JSONObject;

/**
 * The STYLE_ constants are group ids given to resolveAdStyle, not the style values it returns.
 */
public abstract class DspDataParser {

    /**
     * resolveAdStyle never returns this; it reports no matching style as 0.
     */
    public static final int STYLE_UNKNOWN = -1;
    /**
     * 广告代码-单图
     */
    protected static final int STYLE_SINGLE_IMAGE = 1;

    /**
     * 广告代码-图标
     */
    protected static final int STYLE_ICON = 10;
    /**
     * 广告代码-文本
     */
    protected static final int STYLE_TEXT = 20;

    /**
     * 广告代码-图标文本
     */
    protected static final int STYLE_ICON_TEXT = 21;
    /**
     * 广告代码-HTML
     */
    protected static final int STYLE_HTML = 22;
    /**
     * 广告代码-纯文本
     */
    protected static final int STYLE_TEXT_ONLY = 23;
    /**
     * 广告代码-广告条
     */
    protected static final int STYLE_BANNER = 24;

    /**
     * 广告代码-开屏
     */
    protected static final int STYLE_SPLASH = 30;
    /**
     * 广告代码-单图全屏开屏广告
     */
    protected static final int STYLE_SPLASH_IMAGE = 31;
    /**
     * 广告代码-图标文字开屏
     */
    protected static final int STYLE_SPLASH_ICON = 32;
    /**
     * 广告代码-文字开屏
     */
    protected static final int STYLE_SPLASH_TEXT = 33;
    /**
     * 广告代码-HTML开屏
     */
    protected static final int STYLE_SPLASH_HTML = 34;

    /**
     * 广告代码-信息流
     */
    protected static final int STYLE_FEED = 40;

    /**
     * Called first with the whole response; parseAds then builds entities from what it read.
     */
    public abstract void parseJson(JSONObject jsonObject);

    /**
     * DspAdLoader keeps only the first entry and treats a null or empty list as no ad.
     */
    public abstract List<ZZAdEntity> parseAds(Context context, DspConfig info);

    /**
     * Uses the config's material type, so dspConfig must be non-null here even though the other
     * overload checks for null.
     */
    public static int resolveAdStyle(int groupId, ZZAdEntity adEntity, DspConfig dspConfig) {
        return resolveAdStyle(dspConfig.getMaterialType(), groupId, adEntity, dspConfig);
    }

    public static int resolveAdStyle(int materialType, int groupId, ZZAdEntity adEntity, DspConfig dspConfig) {
        // Returns 0, the no-style value, when either argument is null.
        if (adEntity == null || dspConfig == null) {
            return 0;
        }
        // 结果按物料类型分段: 4 -> 1~4, 1 -> 21~24, 2 -> 41~44, 3 -> 61~64, 0表示无匹配样式
        int style = 0;
        // Groups 1, 10, 20 and 30 pick a style from the material type, with 0 for a type outside 1
        // to 4; the other listed groups give one fixed style whatever the material type. For
        // example, groupId 10 with material type 2 gives 42.
        switch (groupId) {
            case STYLE_SINGLE_IMAGE:
                if(materialType == 4)
                    style = 3;
                else if(materialType == 1)
                    style = 23;
                else if(materialType == 2)
                    style = 43;
                else if(materialType == 3)
                    style = 63;
                else
                    style = 0;
                break;
            case STYLE_ICON:
                if(materialType == 4)
                    style = 2;
                else if(materialType == 1)
                    style = 22;
                else if(materialType == 2)
                    style = 42;
                else if(materialType == 3)
                    style = 62;
                else
                    style = 0;
                break;
            case STYLE_TEXT:
                if (materialType == 4)
                    style = 1;
                else if (materialType == 1)
                    style = 21;
                else if (materialType == 2)
                    style = 41;
                else if (materialType == 3)
                    style = 61;
                else
                    style = 0;
                break;
            // The icon-text, HTML, text-only and banner groups map to the image style of segments
            // 4, 1, 2 and 3 in turn, and the four splash groups map to the HTML style of each
            // segment.
            case STYLE_ICON_TEXT:
                style = 1;
                break;
            case STYLE_HTML:
                style = 21;
                break;
            case STYLE_TEXT_ONLY:
                style = 41;
                break;
            case STYLE_BANNER:
                style = 61;
                break;
            case STYLE_SPLASH:
                if(materialType == 4)
                    style = 4;
                else if(materialType == 1)
                    style = 24;
                else if(materialType == 2)
                    style = 44;
                else if(materialType == 3)
                    style = 64;
                else
                    style = 0;
                break;
            case STYLE_SPLASH_IMAGE:
                style = 4;
                break;
            case STYLE_SPLASH_ICON:
                style = 24;
                break;
            case STYLE_SPLASH_TEXT:
                style = 44;
                break;
            case STYLE_SPLASH_HTML:
                style = 64;
                break;
            // Feed ads are styled by their content in the order image, icon with text, HTML, text,
            // always with the segment-4 values 1 to 4 whatever the material type.
            case STYLE_FEED:
                if (!TextUtils.isEmpty(adEntity.getImgUrl())) {
                    style = 1;
                } else if (!TextUtils.isEmpty(adEntity.getIconUrl()) && (!TextUtils.isEmpty(adEntity.getTitle()) || !TextUtils.isEmpty(adEntity.getDesc()))) {
                    style = 2;
                } else if (!TextUtils.isEmpty(adEntity.getHtml())) {
                    style = 4;
                } else if (!TextUtils.isEmpty(adEntity.getTitle()) || !TextUtils.isEmpty(adEntity.getDesc())) {
                    style = 3;
                } else {
                    style = 0;
                }
                break;
            default:
                // Unlisted group ids go straight to the content-based choice within the material
                // type's segment.
                style = fallbackAdStyle(materialType, adEntity);
                break;
        }

        // Checks the candidate against the content it needs, and a failing style is replaced by
        // fallbackAdStyle; 0 matches no case and passes through unchanged.
        switch (style) {
            case 1:
            case 21:
            case 41:
            case 61:
                //需要有imgUrl
                if (TextUtils.isEmpty(adEntity.getImgUrl())) {
                    style = fallbackAdStyle(materialType, adEntity);
                }
                break;
            case 2:
            case 22:
            case 42:
            case 62:
                //需要有imgUrl或icon, 且有title或desc
                if ((TextUtils.isEmpty(adEntity.getImgUrl()) && TextUtils.isEmpty(adEntity.getIconUrl())) ||
                        (TextUtils.isEmpty(adEntity.getTitle()) && TextUtils.isEmpty(adEntity.getDesc()))) {
                    style = fallbackAdStyle(materialType, adEntity);
                }
                break;
            case 4:
            case 24:
            case 44:
            case 64:
                //需要有html
                if (TextUtils.isEmpty(adEntity.getHtml())) {
                    style = fallbackAdStyle(materialType, adEntity);
                }
                break;
            case 3:
            case 23:
            case 43:
            case 63:
                //需要有title或desc
                if (TextUtils.isEmpty(adEntity.getTitle()) && TextUtils.isEmpty(adEntity.getDesc())) {
                    style = fallbackAdStyle(materialType, adEntity);
                }
                break;
        }
        // Only the icon-with-text styles change the entity: a missing icon takes the image URL,
        // and for 42 and 62 an empty title or description is copied from the other. For example,
        // group 10, type 2, image "a.png", no icon, title "T" and an empty description passes the
        // check for 42, and then the icon becomes "a.png" and the description becomes "T".
        switch (style) {
            case 2:
            case 22:
            case 42:
            case 62:
                if(TextUtils.isEmpty(adEntity.getIconUrl()))
                    adEntity.setIconUrl(adEntity.getImgUrl());
                if (style == 42 || style == 62) {
                    if(TextUtils.isEmpty(adEntity.getTitle()))
                        adEntity.setTitle(adEntity.getDesc());
                    else if(TextUtils.isEmpty(adEntity.getDesc()))
                        adEntity.setDesc(adEntity.getTitle());
                }
                break;
        }
        return style;
    }

    /**
     * 按广告内容推断样式: 图片 > 图标+文字 > html > 文字
     */
    private static int fallbackAdStyle(int materialType, ZZAdEntity adEntity) {
        // A null entity yields 0.
        if(adEntity == null)
            return 0;
        // Stays 0 when the material type is not 1 to 4 or the ad has none of the checked content.
        int fallbackAdStyle = 0;
        // Each material type uses the same priority of image, icon with text, HTML, then text;
        // only the returned segment differs. For example, type 3 with only HTML gives 64, and with
        // only a title gives 63.
        if (materialType == 4) {
            if (!TextUtils.isEmpty(adEntity.getImgUrl())) {
                fallbackAdStyle = 1;
            } else if (!TextUtils.isEmpty(adEntity.getIconUrl()) && (!TextUtils.isEmpty(adEntity.getTitle()) || !TextUtils.isEmpty(adEntity.getDesc()))) {
                fallbackAdStyle = 2;
            } else if (!TextUtils.isEmpty(adEntity.getHtml())) {
                fallbackAdStyle = 4;
            } else if (!TextUtils.isEmpty(adEntity.getTitle()) || !TextUtils.isEmpty(adEntity.getDesc())) {
                fallbackAdStyle = 3;
            }
        } else if (materialType == 1) {
            if (!TextUtils.isEmpty(adEntity.getImgUrl())) {
                fallbackAdStyle = 21;
            } else if (!TextUtils.isEmpty(adEntity.getIconUrl()) && (!TextUtils.isEmpty(adEntity.getTitle()) || !TextUtils.isEmpty(adEntity.getDesc()))) {
                fallbackAdStyle = 22;
            } else if (!TextUtils.isEmpty(adEntity.getHtml())) {
                fallbackAdStyle = 24;
            } else if (!TextUtils.isEmpty(adEntity.getTitle()) || !TextUtils.isEmpty(adEntity.getDesc())) {
                fallbackAdStyle = 23;
            }
        } else if (materialType == 2) {
            if (!TextUtils.isEmpty(adEntity.getImgUrl())) {
                fallbackAdStyle = 41;
            } else if (!TextUtils.isEmpty(adEntity.getIconUrl()) && (!TextUtils.isEmpty(adEntity.getTitle()) || !TextUtils.isEmpty(adEntity.getDesc()))) {
                fallbackAdStyle = 42;
            } else if (!TextUtils.isEmpty(adEntity.getHtml())) {
                fallbackAdStyle = 44;
            } else if (!TextUtils.isEmpty(adEntity.getTitle()) || !TextUtils.isEmpty(adEntity.getDesc())) {
                fallbackAdStyle = 43;
            }
        } else if (materialType == 3) {
            if (!TextUtils.isEmpty(adEntity.getImgUrl())) {
                fallbackAdStyle = 61;
            } else if (!TextUtils.isEmpty(adEntity.getIconUrl()) && (!TextUtils.isEmpty(adEntity.getTitle()) || !TextUtils.isEmpty(adEntity.getDesc()))) {
                fallbackAdStyle = 62;
            } else if (!TextUtils.isEmpty(adEntity.getHtml())) {
                fallbackAdStyle = 64;
            } else if (!TextUtils.isEmpty(adEntity.getTitle()) || !TextUtils.isEmpty(adEntity.getDesc())) {
                fallbackAdStyle = 63;
            }
        }
        return fallbackAdStyle;
    }

}
