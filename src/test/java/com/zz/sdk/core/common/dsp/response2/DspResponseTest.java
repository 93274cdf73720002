/*
 * Checks how DspResponse turns an answer into ads, in both its meta form, a batch_ma list of
 * items, and its html form, a single html payload. parse sets the material type and DSP id, calls
 * parseJson and then parseAds. urls adds an empty string after each tracking URL, to show that
 * empty entries are dropped from the event lists.
 */
package com.zz.sdk.core.common.dsp.response2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DspResponseTest {

    private static List<ZZAdEntity> parse(JSONObject answer, int adType) {
        DspConfig config = new DspConfig();
        config.setAdType(adType);
        config.setDspId("dsp_27040896");
        DspResponse response = new DspResponse();
        response.parseJson(answer);
        return response.parseAds(null, config);
    }

    /**
     * The empty second entry never appears in a parsed list.
     */
    private static JSONArray urls(String event) {
        return new JSONArray().put("http://track.example/" + event).put("");
    }

    @Test
    public void metaAndHtmlAnswersMapToAds() throws Exception {
        // One item that maps to every field: sub_title is read as the description, right_icon_url
        // as the icon, and each tracking key fills one event list.
        JSONObject item = new JSONObject().put("adtype", "download").put("title", "T").put("sub_title", "S")
                .put("click_text", "Get").put("image", "http://i/img.png").put("w", 640).put("h", 360)
                .put("right_icon_url", "http://i/right.png").put("package_name", "com.example.p")
                .put("landing_url", "http://l/app.apk").put("deep_link", "app://x").put("impr_url", urls("show"))
                .put("click_url", urls("click")).put("inst_downstart_url", urls("start"))
                .put("inst_downsucc_url", urls("done")).put("inst_installsucc_url", urls("installed"))
                .put("inst_installstart_url", urls("install"));
        // The second item, a brand ad with only a title, still becomes an ad, so 2 are parsed.
        List<ZZAdEntity> ads = parse(new JSONObject().put("rc", 70200).put("matype", "meta")
                .put("batch_ma", new JSONArray().put(item).put(new JSONObject().put("adtype", "brand").put("title", "B"))), 1);
        assertEquals(2, ads.size());
        ZZAdEntity ad = ads.get(0);
        // adtype "download" gives action 3, and an image in the banner material type gives 21.
        assertEquals(Arrays.asList(3, 21, 640, 360), Arrays.asList(ad.getActionType(), ad.getViewType(), ad.getWidth(), ad.getHeight()));
        assertEquals(Arrays.asList("T", "S", "Get", "http://i/img.png", "http://i/right.png", "com.example.p",
                "http://l/app.apk", "http://l/app.apk", "app://x", "dsp_27040896"),
                Arrays.asList(ad.getTitle(), ad.getDesc(), ad.getClickText(), ad.getImgUrl(), ad.getIconUrl(),
                        ad.getPackageName(), ad.getDetailUrl(), ad.getDownloadUrl(), ad.getDeepLink(), ad.getDspId()));
        // This format sets no open or active events, so those two lists stay null.
        assertEquals("[http://track.example/show] [http://track.example/click] [http://track.example/start] "
                + "[http://track.example/done] [http://track.example/installed] null null", ad.getEventShowUrlList() + " "
                + ad.getEventClickUrlList() + " " + ad.getEventStartDownloadUrlList() + " " + ad.getEventDownloadSuccessUrlList()
                + " " + ad.getEventInstallSuccessUrlList() + " " + ad.getEventOpenUrlList() + " " + ad.getEventActiveUrlList());
        // inst_installstart_url fills the start-install list.
        assertEquals("[http://track.example/install]", String.valueOf(ad.getEventStartInstallUrlList()));
        // A brand ad has action 2, and with only a title it gets the text style 23.
        assertEquals(Arrays.asList(2, 23), Arrays.asList(ads.get(1).getActionType(), ads.get(1).getViewType()));

        // An interstitial icon-and-text ad shows the right icon.
        ad = parse(new JSONObject().put("matype", "meta").put("batch_ma", new JSONArray().put(new JSONObject()
                .put("title", "T").put("icon", "http://i/icon.png").put("right_icon_url", "http://i/right.png"))), 2).get(0);
        // For material type 2 the right icon replaces the plain icon, and the ad gets
        // icon-and-text style 42.
        assertEquals(42 + " http://i/right.png", ad.getViewType() + " " + ad.getIconUrl());

        // In the html form, adtype and tracking URLs sit at the top level; splash material type 3
        // with html gives 64.
        ad = parse(new JSONObject().put("rc", 70200).put("matype", "html").put("adtype", "redirect")
                .put("html", "<a>ad</a>").put("impr_url", urls("show")).put("inst_installstart_url", urls("install")), 3).get(0);
        assertEquals(Arrays.asList(2, 64, "<a>ad</a>", "[http://track.example/show]", "[http://track.example/install]"),
                Arrays.asList(ad.getActionType(), ad.getViewType(), ad.getHtml(), String.valueOf(ad.getEventShowUrlList()),
                        String.valueOf(ad.getEventStartInstallUrlList())));

        // No ad: no payload, or an empty one.
        assertNull(parse(new JSONObject().put("rc", 70204).put("info_en", "no ad"), 1));
        assertNull(parse(new JSONObject().put("matype", "html").put("html", ""), 1));
        assertNull(parse(new JSONObject().put("matype", "meta").put("batch_ma", new JSONArray()), 1));
    }

    @Test
    public void actionTypes() {
        // The adtype match is exact and case-sensitive: "Download" and null both give 0.
        assertEquals(Arrays.asList(3, 2, 2, 0, 0), Arrays.asList(DspResponse.getActionType("download"),
                DspResponse.getActionType("redirect"), DspResponse.getActionType("brand"),
                DspResponse.getActionType("Download"), DspResponse.getActionType(null)));
    }
}
