package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DSP ad endpoints, part of {@link StandInServer}: one ad per request in the format
 * that provider's loader parses. show.m.mediav.com answers the 360 format of Dsp360Response (adm_type
 * "0"), the other hosts the rc/matype format of response2.DspResponse. Query: placement_id (named in
 * the title and image URLs; empty or missing gives the provider's no-ad answer) and, optional, added by
 * a test through the config's req_url: style = image (default) | icontext | text | html (the 360 format
 * has no html, so Mediav answers html with text), action = landing (default) | browser | download, and
 * deeplink.
 */
final class Dsp {
    private static final List<String> HOSTS = Arrays.asList("show.m.mediav.com", "open.adview.cn",
            "cs.voiceads.cn", "ws.voiceads.cn", "x.fastapi.net", "test.dsp.example");
    /** Tracking events: 360 event type, DspResponse list key, path of its URL at track.example. */
    private static final String[][] EVENTS = {{"SHOW", "impr_url", "show"}, {"CLICK", "click_url", "click"},
            {"OPEN", null, "open"}, {"BEGIN_DOWNLOAD", "inst_downstart_url", "download_start"},
            {"DOWNLOAD", "inst_downsucc_url", "download_success"}, {null, "inst_installstart_url", "install_start"},
            {"INSTALL", "inst_installsucc_url", "install_success"}, {"ACTIVE", null, "active"}};

    static boolean answers(String host) {
        return HOSTS.contains(host);
    }

    static String answer(StandInServer.Request r, Map<String, String> params) throws JSONException {
        String place = params.getOrDefault("placement_id", ""), style = params.getOrDefault("style", "image");
        String action = params.getOrDefault("action", "landing");
        boolean mediav = r.host.equals("show.m.mediav.com"), download = action.equals("download");
        if (place.isEmpty()) {
            return (mediav ? new JSONObject().put("bid", "standin").put("ads", new JSONArray())
                    : new JSONObject().put("rc", 70204).put("info_en", "no ad").put("info_cn", "无广告")).toString();
        }
        String img = "http://" + r.host + "/img/" + place, title = "Ad " + place, desc = "Stand-in ad for " + place;
        String image = style.equals("image") ? img + ".png" : null;
        String icon = style.equals("image") || style.equals("icontext") ? img + "-icon.png" : null;
        String url = download ? "http://apk.example/app-" + place + ".apk" : "http://news.example/detail/detailInfo?id=ad";
        String pkg = download ? "com.example." + place : null;
        JSONObject answer = new JSONObject().put("rc", 70200).put("info_en", "success").put("info_cn", "成功");
        JSONObject ad = style.equals("html") ? answer : new JSONObject(); // html sits at the answer's top level
        ad.put("adtype", download ? "download" : "redirect").put("package_name", pkg);
        JSONArray tracks = new JSONArray();
        for (String[] event : EVENTS) {
            JSONArray urls = new JSONArray().put("http://track.example/" + event[2] + "?p=" + place);
            if (mediav && event[0] != null) {
                tracks.put(new JSONObject().put("event_type", event[0]).put("notify_url", urls));
            } else if (!mediav && event[1] != null) {
                ad.put(event[1], urls);
            }
        }
        if (mediav) {
            JSONObject nat = new JSONObject().put("title", new JSONObject().put("text", title)).put("desc", desc)
                    .put("logo", icon);
            if (image != null) {
                nat.put("img", new JSONObject().put("url", image).put("width", 640).put("height", 360));
            }
            JSONObject creative = new JSONObject().put("banner_id", 1).put("adspace_slot_seq", 0)
                    .put("interaction_type", download ? "DOWNLOAD" : "BROWSE")
                    .put("open_type", action.equals("browser") ? "OUTER" : "INNER")
                    .put("interaction_object", new JSONObject().put("url", url).put("deep_link", params.get("deeplink")))
                    .put("package_name", pkg).put("version_code", 1).put("adm_type", "0")
                    .put("adm", new JSONObject().put("source", "standin").put("native", nat)).put("event_track", tracks);
            return new JSONObject().put("bid", "standin-" + place).put("ads", new JSONArray().put(new JSONObject()
                    .put("adspace_id", place).put("creative", new JSONArray().put(creative)))).toString();
        }
        if (ad == answer) {
            return answer.put("matype", "html").put("html", "<html><body><a href=\"" + url + "\"><h3>" + title
                    + "</h3></a><p>" + desc + "</p></body></html>").toString();
        }
        ad.put("title", title).put("sub_title", desc).put("click_text", download ? "Download" : "Open").put("image", image)
                .put("icon", icon).put("right_icon_url", icon).put("landing_url", url).put("deep_link", params.get("deeplink"));
        if (image != null) {
            ad.put("w", 640).put("h", 360);
        }
        return answer.put("matype", "meta").put("sessionid", "standin-" + place).put("batch_cnt", 1)
                .put("batch_ma", new JSONArray().put(ad)).toString();
    }
}
