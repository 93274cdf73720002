/*
 * Checks how Dsp360Response turns a bid answer into ads. parse sets the material type and DSP id
 * on a config, then parseJson stores the answer and parseAds maps it, so parseJson must run first.
 * creative builds a minimal creative that has only a native desc, and track builds one event entry
 * with a single notify URL. The first creative carries every field, and the others vary only the
 * interaction and open type, so their action types can be compared in order.
 */
package com.zz.sdk.core.common.dsp.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Dsp360ResponseTest {

    private static List<ZZAdEntity> parse(JSONObject answer, int adType) {
        DspConfig config = new DspConfig();
        config.setAdType(adType);
        config.setDspId("dsp_21343060");
        Dsp360Response response = new Dsp360Response();
        response.parseJson(answer);
        return response.parseAds(null, config);
    }

    /**
     * A null openType leaves open_type out, since org.json's put with a null value removes the
     * key.
     */
    private static JSONObject creative(String interaction, String openType) throws Exception {
        return new JSONObject().put("banner_id", 7).put("interaction_type", interaction).put("open_type", openType)
                .put("adm_type", "0").put("adm", new JSONObject().put("native", new JSONObject().put("desc", "D")));
    }

    private static JSONObject track(String type, String url) throws Exception {
        return new JSONObject().put("event_type", type).put("notify_url", new JSONArray().put(url));
    }

    @Test
    public void creativesMapToAdsWithTheirActionTypes() throws Exception {
        JSONObject nat = new JSONObject().put("title", new JSONObject().put("text", "T")).put("desc", "D")
                .put("logo", "http://i/logo.png").put("img", new JSONObject().put("url", "http://i/img.png")
                        .put("width", 640).put("height", 360));
        // The download creative carries a package, version, landing URL and deep link, and seven
        // event kinds, plus a lowercase "show" that must not be picked up.
        JSONObject full = creative("DOWNLOAD", null).put("package_name", "com.example.p").put("version_code", 3)
                .put("interaction_object", new JSONObject().put("url", "http://l/app.apk").put("deep_link", "app://x"))
                .put("adm", new JSONObject().put("native", nat)).put("event_track", new JSONArray()
                        .put(track("SHOW", "http://t/show")).put(track("CLICK", "http://t/click"))
                        .put(track("OPEN", "http://t/open")).put(track("BEGIN_DOWNLOAD", "http://t/start"))
                        .put(track("DOWNLOAD", "http://t/done")).put(track("INSTALL", "http://t/installed"))
                        .put(track("ACTIVE", "http://t/active")).put(track("show", "http://t/lower")));
        // Six creatives in one ad space give six ads, in this order.
        JSONArray creatives = new JSONArray().put(full).put(creative("BROWSE", "INNER")).put(creative("BROWSE", "OUTER"))
                .put(creative("BROWSE", "ALL")).put(creative("BROWSE", null)).put(creative("NO_INTERACTION", "INNER"));
        List<ZZAdEntity> ads = parse(new JSONObject().put("bid", "b").put("ads", new JSONArray()
                .put(new JSONObject().put("adspace_id", "s").put("creative", creatives))), 2);

        ZZAdEntity ad = ads.get(0);
        // banner_id 7 becomes the string id, title.text and desc become the title and description,
        // logo becomes the icon, and the interaction URL is used both as the detail and the
        // download URL; the DSP id comes from the config.
        assertEquals(Arrays.asList("7", "T", "D", "http://i/img.png", "http://i/logo.png", "com.example.p",
                "http://l/app.apk", "http://l/app.apk", "app://x", "dsp_21343060"),
                Arrays.asList(ad.getAdId(), ad.getTitle(), ad.getDesc(), ad.getImgUrl(), ad.getIconUrl(), ad.getPackageName(),
                        ad.getDetailUrl(), ad.getDownloadUrl(), ad.getDeepLink(), ad.getDspId()));
        // 640x360 comes from the img object; the view type is 41 because material type 2 with an
        // image falls in the 41 band.
        assertEquals(Arrays.asList(640, 360, 3, 41), Arrays.asList(ad.getWidth(), ad.getHeight(), ad.getVersionCode(), ad.getViewType()));
        // Each list holds one URL, so the lowercase "show" entry was skipped and event types match
        // by exact case.
        assertEquals("[http://t/show] [http://t/click] [http://t/open] [http://t/start] [http://t/done] [http://t/installed] "
                + "[http://t/active]", ad.getEventShowUrlList() + " " + ad.getEventClickUrlList() + " " + ad.getEventOpenUrlList()
                + " " + ad.getEventStartDownloadUrlList() + " " + ad.getEventDownloadSuccessUrlList() + " "
                + ad.getEventInstallSuccessUrlList() + " " + ad.getEventActiveUrlList());

        // DOWNLOAD 3, BROWSE inside 1, outside or either 2, unknown opening and no interaction 0; a text ad.
        List<Integer> actions = new ArrayList<>();
        for (ZZAdEntity each : ads) {
            actions.add(each.getActionType());
        }
        assertEquals(Arrays.asList(3, 1, 2, 2, 0, 0), actions);
        // The plain creatives have only a desc, so they get text style 43.
        assertEquals(43, ads.get(1).getViewType());

        // An empty ads array gives null, not an empty list.
        assertNull(parse(new JSONObject().put("bid", "b").put("ads", new JSONArray()), 1));
    }
}
