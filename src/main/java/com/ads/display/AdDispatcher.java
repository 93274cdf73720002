/*
 * Loads ads through the shared DspAdManager singleton for the container the caller passes in. Each
 * show method fills a DspConfig with an ad type, a DSP id, a placement id and a RequestParams map.
 * It then calls init with the context and hands the config, a provider-specific loader and a
 * listener to loadDspAd. The showRandom methods draw one provider id from a per-format array with
 * the shared static Random and call the matching show method. forwardAd builds no config and
 * passes a numeric dsp id straight to showAd.
 */
package com.ads.display;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zz.sdk.core.AdSdk.AdShowCallback;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.AdConstants;
import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.model.request.RequestParams;
import com.zz.sdk.core.common.dsp.DspAdLoader;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.mediav.MediavDspLoader;
import com.zz.sdk.core.common.dsp.adview.AdviewDspLoader;
import com.zz.sdk.core.common.dsp.fastapi.DspTypeChecker;
import com.zz.sdk.core.common.dsp.voiceads.VoiceadsDspLoader;
import com.zz.sdk.core.common.dsp.test.TestDspLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Every member is static and no instance state is read, so callers use the class directly. The
 * only shared mutable state is the public random field.
 */
public class AdDispatcher {
    /**
     * Numeric provider keys that appear only as entries of the pool arrays and as case labels in
     * the showRandom switches. They must stay compile-time constants (static final int with a
     * literal) for the switch case labels to compile.
     */
    public static final int voiceadsProviderId = 10023;
    public static final int mediavProviderId = 10024;
    public static final int adviewProviderId = 10025;
    public static final int fastapiProviderId = 10026;

    /**
     * Candidate pools for random selection: a provider can be chosen only if its id is listed.
     * Banner and native hold two ids, so each is drawn about half the time. Screen and splash hold
     * one, so nextInt(1) always returns 0 and they always dispatch to showFastapiScreen and
     * showFastapiSplash. An empty array would make nextInt throw IllegalArgumentException, which
     * the showRandom catch blocks discard, so nothing would load.
     */
    public static final int[] bannerProviderIds = new int[]{mediavProviderId, fastapiProviderId};
    public static final int[] screenProviderIds = new int[]{fastapiProviderId};
    public static final int[] splashProviderIds = new int[]{fastapiProviderId};
    public static final int[] nativeProviderIds = new int[]{mediavProviderId, fastapiProviderId};

    /**
     * Seeded once from the clock when the class loads and shared by all four showRandom methods.
     * It is public and not final, so other code can replace it and change the selection sequence.
     */
    public static Random random = new Random(System.currentTimeMillis());

    /**
     * Generic form of the show methods. Ad type, dsp id, placement id, loader and listener all
     * come from the arguments and are passed through unchanged instead of being fixed per
     * provider.
     */
    private static void requestAd(Context context, String reqUrl, RelativeLayout adContainer, int adType, String dspId, String publisherKey, boolean isPreAd,
                          final DspAdLoader dspAdLoader, final DspAdManager.AdLoadListener listener) {
        DspConfig config = new DspConfig();
        config.setAdType(adType);
        config.setDspId(dspId);
        config.setPlacementId(publisherKey);
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
        bizData.put("req_url", "http://show.m.mediav.com/a?type=2");
        bizData.put("app_name", "锁屏秀秀");
        bizData.put("pkg_name", "com.lockshowshow.android");

        // preAd is switched on only when isPreAd is true. Otherwise the config keeps whatever
        // value DspConfig starts with, because false is never written explicitly.
        if(isPreAd){
            config.setPreAd(true);
        }

        // The request parameters attached to the config hold a single entry, req_url, taken from
        // the reqUrl argument.
        HashMap<String, String> reqData = new HashMap<String, String>();

        reqData.put("req_url", reqUrl);
        reqParams.setParams(reqData);

        config.setRequestParams(reqParams);

        // Every load path calls init with the context immediately before loadDspAd, so callers
        // never have to initialize the manager themselves.
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, dspAdLoader, listener);
    }


    /**
     * Banner load with ad type 1, the value every banner method here uses; screen uses 2, splash 3
     * and native 4. The listener is an empty anonymous AdLoadListener, so resource, success and
     * error callbacks are all ignored and the caller cannot learn the outcome.
     */
    public static void showMediavBanner(Context context, RelativeLayout adContainer) {
        DspConfig config = new DspConfig();
        config.setAdType(1);
        config.setDspId(AdConstants.DSP_ID_MEDIAV);
        config.setPlacementId("FFFbGNrV6W");
        config.setPreAd(true);
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
        bizData.put("req_url", "http://show.m.mediav.com/a?type=2");
        bizData.put("app_name", "锁屏秀秀");
        bizData.put("pkg_name", "com.lockshowshow.android");
        bizData.put("app_version_name", "1.94");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        // All loads in this class pass the same 0 and 30 as the second and third loadDspAd
        // arguments; only the config, loader and listener differ.
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new MediavDspLoader(), new DspAdManager.AdLoadListener() {
            @Override
            public void onResourceLoaded(ZZAdEntity zzAd) {
                //do nothing
            }

            @Override
            public void onLoaded(ZZAdEntity ad) {

            }

            @Override
            public void onError(int error) {

            }

        });
    }

    /**
     * Native load with ad type 4, sending the same request map as showMediavBanner but under a
     * different placement id. The caller's listener is passed through, so unlike the banner path
     * the caller receives onLoaded, onResourceLoaded and onError.
     */
    public static void showMediavNative(Context context, RelativeLayout adContainer, DspAdManager.AdLoadListener listener) {
        DspConfig config = new DspConfig();
        config.setAdType(4);
        config.setDspId(AdConstants.DSP_ID_MEDIAV);
        config.setPreAd(true);
        config.setPlacementId("FkabOmij6i");
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
        bizData.put("req_url", "http://show.m.mediav.com/a?type=2");
        bizData.put("app_name", "锁屏秀秀");
        bizData.put("pkg_name", "com.lockshowshow.android");
        bizData.put("app_version_name", "1.94");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new MediavDspLoader(), listener);
    }


    /**
     * Splash load with ad type 3. Like every fastapi method, it uses DspTypeChecker as the loader
     * instead of a provider-named loader class. Its request map carries only req_url.
     */
    public static void showFastapiSplash(Context context, RelativeLayout adContainer, final DspAdManager.AdLoadListener listener) {
        DspConfig config = new DspConfig();
        config.setAdType(3);
        config.setPreAd(true);
        config.setDspId(AdConstants.DSP_ID_FASTAPI);
        config.setPlacementId("1025709");
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
      	bizData.put("req_url", "http://x.fastapi.net/s2s?");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new DspTypeChecker(), listener);
    }

    /**
     * Screen load with ad type 2, using preAd and a fixed placement. Results go to an empty
     * listener, so load failures are silent to the caller.
     */
    public static void showFastapiScreen(Context context, RelativeLayout adContainer) {
        DspConfig config = new DspConfig();
        config.setAdType(2);
        config.setPreAd(true);
        config.setDspId(AdConstants.DSP_ID_FASTAPI);
        config.setPlacementId("1025708");
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
      	bizData.put("req_url", "http://x.fastapi.net/s2s?");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new DspTypeChecker(), new DspAdManager.AdLoadListener() {
            @Override
            public void onResourceLoaded(ZZAdEntity zzAd) {
                //do nothing
            }

            @Override
            public void onLoaded(ZZAdEntity ad) {

            }

            @Override
            public void onError(int error) {

            }

        });
    }

    /**
     * Uses its own Random seeded from the clock rather than the shared field, so two calls in the
     * same millisecond draw the same num.
     */
    public static void showFastapiBanner(Context context, RelativeLayout adContainer) {
        Random ran = new Random(System.currentTimeMillis());
        String[] ids = new String[]{"1025707","1026558",};
        DspConfig config = new DspConfig();
        config.setAdType(1);
        config.setPreAd(true);
        config.setDspId(AdConstants.DSP_ID_FASTAPI);
        // num is 0 or 1, but the placement is always ids[0]; num appears only in the log line. For
        // example, num = 1 logs "1  BannerID :1025707".
        int num = ran.nextInt(2);
        config.setPlacementId(ids[0]);
        // Written at error level under the tag DSP on every call, whether or not the load later
        // succeeds.
        Log.e("DSP",num+ "  BannerID :" +config.getPlacementId());
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
      	bizData.put("req_url", "http://x.fastapi.net/s2s?");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new DspTypeChecker(), new DspAdManager.AdLoadListener() {
            @Override
            public void onResourceLoaded(ZZAdEntity zzAd) {
                //do nothing
            }

            @Override
            public void onLoaded(ZZAdEntity ad) {

            }

            @Override
            public void onError(int error) {

            }

        });
    }

    /**
     * Same pattern as showFastapiBanner with type 4 and a two-entry id array: num is drawn but the
     * placement is always ids[0]. The caller's listener is passed through to loadDspAd.
     */
    public static void showFastapiNative(Context context, RelativeLayout adContainer, final DspAdManager.AdLoadListener listener) {
        Random ran = new Random(System.currentTimeMillis());
        String[] ids = new String[]{"1025706","1026559",};
        DspConfig config = new DspConfig();
        config.setAdType(4);
        config.setPreAd(true);
        config.setDspId(AdConstants.DSP_ID_FASTAPI);
        int num = ran.nextInt(2);
        config.setPlacementId(ids[0]);
        // Logged through LogUtil.log, not android.util.Log, so the output goes wherever LogUtil
        // sends it.
        LogUtil.log(num+"  NativeID:" +config.getPlacementId());
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
      	bizData.put("req_url", "http://x.fastapi.net/s2s?");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new DspTypeChecker(), listener);
    }


    /**
     * All four adview methods use the same placement id. They differ only in ad type, in whether
     * preAd is set, and, for the screen method, in the app_id value sent. Results go to an empty
     * listener.
     */
    public static void showAdviewBanner(Context context, RelativeLayout adContainer) {
        DspConfig config = new DspConfig();
        config.setAdType(1);
        config.setDspId(AdConstants.DSP_ID_ADVIEW);
        config.setPreAd(true);
        config.setPlacementId("NATIVEql43lgds29jk");
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
      	bizData.put("req_url", "http://open.adview.cn/agent/openRequest.do");
        bizData.put("app_id", "YOUR_ADVIEW_APP_ID");
        bizData.put("pkg_name", "com.screenlockshow.android");
        bizData.put("secret_key", "YOUR_ADVIEW_SECRET_KEY");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new AdviewDspLoader(), new DspAdManager.AdLoadListener() {
            @Override
            public void onResourceLoaded(ZZAdEntity zzAd) {
                //do nothing
            }

            @Override
            public void onLoaded(ZZAdEntity ad) {

            }

            @Override
            public void onError(int error) {

            }

        });
    }

    /**
     * The one adview method that never calls setPreAd, so preAd stays at the DspConfig default. It
     * also sends its own app_id value under the same placement id. Results are discarded by an
     * empty listener.
     */
    public static void showAdviewScreen(Context context, RelativeLayout adContainer) {
        DspConfig config = new DspConfig();
        config.setAdType(2);
        config.setDspId(AdConstants.DSP_ID_ADVIEW);
        config.setPlacementId("NATIVEql43lgds29jk");
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
      	bizData.put("req_url", "http://open.adview.cn/agent/openRequest.do");
        bizData.put("app_id", "YOUR_ADVIEW_SCREEN_APP_ID");
        bizData.put("pkg_name", "com.screenlockshow.android");
        bizData.put("secret_key", "YOUR_ADVIEW_SECRET_KEY");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new AdviewDspLoader(), new DspAdManager.AdLoadListener() {
            @Override
            public void onResourceLoaded(ZZAdEntity zzAd) {
                //do nothing
            }

            @Override
            public void onLoaded(ZZAdEntity ad) {

            }

            @Override
            public void onError(int error) {

            }

        });
    }

    /**
     * Splash load with ad type 3 and preAd on. The caller's listener receives the callbacks.
     */
    public static void showAdviewSplash(Context context, RelativeLayout adContainer, final DspAdManager.AdLoadListener listener) {
        DspConfig config = new DspConfig();
        config.setAdType(3);
        config.setDspId(AdConstants.DSP_ID_ADVIEW);
        config.setPreAd(true);
        config.setPlacementId("NATIVEql43lgds29jk");
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
      	bizData.put("req_url", "http://open.adview.cn/agent/openRequest.do");
        bizData.put("app_id", "YOUR_ADVIEW_APP_ID");
        bizData.put("pkg_name", "com.screenlockshow.android");
        bizData.put("secret_key", "YOUR_ADVIEW_SECRET_KEY");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new AdviewDspLoader(), listener);
    }

    /**
     * Sets neither a placement id nor preAd, so both keep their DspConfig defaults. The request
     * carries only req_url, and TestDspLoader handles the response.
     */
    public static void showTestNative(Context context, RelativeLayout adContainer, final DspAdManager.AdLoadListener listener){
        DspConfig config = new DspConfig();
        config.setAdType(4);
        config.setDspId(AdConstants.DSP_ID_TEST);
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
        bizData.put("req_url", "http://test.dsp.example/ps/getDSPAD.do");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new TestDspLoader(), listener);
    }

    /**
     * Native load with ad type 4 and preAd on. It sends the same request map as the adview banner
     * and splash methods, and the caller's listener is passed through.
     */
    public static void showAdviewNative(Context context, RelativeLayout adContainer, final DspAdManager.AdLoadListener listener) {
        DspConfig config = new DspConfig();
        config.setAdType(4);
        config.setPreAd(true);
        config.setDspId(AdConstants.DSP_ID_ADVIEW);
        config.setPlacementId("NATIVEql43lgds29jk");
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
      	bizData.put("req_url", "http://open.adview.cn/agent/openRequest.do");
        bizData.put("app_id", "YOUR_ADVIEW_APP_ID");
        bizData.put("pkg_name", "com.screenlockshow.android");
        bizData.put("secret_key", "YOUR_ADVIEW_SECRET_KEY");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new AdviewDspLoader(), listener);
    }


    /**
     * Each voiceads method uses its own placement id, and all of them send the same app_id,
     * app_name, pkg_name and app_version_code keys. This banner path gives results to an empty
     * listener.
     */
    public static void showVoiceadsBanner(Context context, RelativeLayout adContainer) {
        DspConfig config = new DspConfig();
        config.setAdType(1);
        config.setPreAd(true);
        config.setDspId(AdConstants.DSP_ID_VOICEADS);
        config.setPlacementId("3DBB8720AF51BDE1E79DF7DB3357EA4E");
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
        bizData.put("req_url", "http://cs.voiceads.cn/adEntity/request");
        bizData.put("app_id", "YOUR_VOICEADS_APP_ID");
        bizData.put("app_name", "APP_NAME");
        bizData.put("pkg_name", "com.screenlockshow.android");
        bizData.put("app_version_code", "");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new VoiceadsDspLoader(), new DspAdManager.AdLoadListener() {
            @Override
            public void onResourceLoaded(ZZAdEntity zzAd) {
                //do nothing
            }

            @Override
            public void onLoaded(ZZAdEntity ad) {

            }

            @Override
            public void onError(int error) {

            }

        });
    }

    /**
     * Splash load with ad type 3 for voiceads, with the caller's listener passed through to
     * loadDspAd.
     */
    public static void showVoiceadsSplash(Context context, RelativeLayout adContainer, final DspAdManager.AdLoadListener listener) {
        DspConfig config = new DspConfig();
        config.setAdType(3);
        config.setPreAd(true);
        config.setDspId(AdConstants.DSP_ID_VOICEADS);
        config.setPlacementId("679EB59E4CFBF5853F0706C855588711");
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
        bizData.put("req_url", "http://ws.voiceads.cn/adEntity/request ");
        bizData.put("app_id", "YOUR_VOICEADS_APP_ID");
        bizData.put("app_name", "APP_NAME");
        bizData.put("pkg_name", "com.screenlockshow.android");
        bizData.put("app_version_code", "");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new VoiceadsDspLoader(), listener);
    }

    /**
     * The only method in the class that calls setShowId. The value "124" is passed to DspConfig
     * unchanged, next to ad type 2.
     */
    public static void showVoiceadsScreen(Context context, RelativeLayout adContainer) {
        DspConfig config = new DspConfig();
        config.setShowId("124");
        config.setAdType(2);
        config.setPreAd(true);
        config.setDspId(AdConstants.DSP_ID_VOICEADS);
        config.setPlacementId("9D745A6651E507407B0F769DBBE9A75E");
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
        bizData.put("req_url", "http://ws.voiceads.cn/adEntity/request ");
        bizData.put("app_id", "YOUR_VOICEADS_APP_ID");
        bizData.put("app_name", "APP_NAME");
        bizData.put("pkg_name", "com.screenlockshow.android");
        bizData.put("app_version_code", "");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new VoiceadsDspLoader(), new DspAdManager.AdLoadListener() {
            @Override
            public void onResourceLoaded(ZZAdEntity zzAd) {
                //do nothing
            }

            @Override
            public void onLoaded(ZZAdEntity ad) {

            }

            @Override
            public void onError(int error) {

            }

        });
    }

    /**
     * Native load with ad type 4 for voiceads. The caller's listener receives the callbacks.
     */
    public static void showVoiceadsNative(Context context, RelativeLayout adContainer, final DspAdManager.AdLoadListener listener) {
        DspConfig config = new DspConfig();
        config.setAdType(4);
        config.setPreAd(true);
        config.setDspId(AdConstants.DSP_ID_VOICEADS);
        config.setPlacementId("39508D906AB7058512F74BDF081A96E1");
        RequestParams reqParams = new RequestParams();
        //业务
        Map<String, String> bizData = new HashMap<String, String>();
        bizData.put("req_url", "http://ws.voiceads.cn/adEntity/request ");
        bizData.put("app_id", "YOUR_VOICEADS_APP_ID");
        bizData.put("app_name", "APP_NAME");
        bizData.put("pkg_name", "com.screenlockshow.android");
        bizData.put("app_version_code", "");
        reqParams.setParams(bizData);
        config.setRequestParams(reqParams);

        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadDspAd(adContainer, 0, 30, config, new VoiceadsDspLoader(), listener);
    }


    public static void showRandomBanner(Context context, RelativeLayout adContainer) {
        // Exceptions thrown while choosing or starting a load are caught and discarded, so the
        // caller gets no failure signal from this method. Errors that the manager reports later
        // through the listener are not affected.
        try {
            // nextInt(2) returns 0 or 1. For example, index 1 reads bannerProviderIds[1] = 10026,
            // which matches fastapiProviderId and calls showFastapiBanner; index 0 gives 10024 and
            // showMediavBanner.
            int index = random.nextInt(bannerProviderIds.length);
            int dspId = bannerProviderIds[index];
            LogUtil.log("[Ran Banner]index:" + index);
            // The voiceads and adview cases run only if their ids are added to bannerProviderIds.
            // With the current pool, only the mediav and fastapi branches are reachable.
            switch (dspId) {
                case mediavProviderId:
                    showMediavBanner(context, adContainer);
                    break;
                case voiceadsProviderId:
                    showVoiceadsBanner(context, adContainer);
                    break;
                case adviewProviderId:
                    showAdviewBanner(context, adContainer);
                    break;
                case fastapiProviderId:
                    showFastapiBanner(context, adContainer);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }
    /**
     * The screen pool has one entry, so index is always 0 and the dispatch always reaches
     * showFastapiScreen.
     */
    public static void showRandomScreen(Context context, RelativeLayout adContainer) {
        try {
            int index = random.nextInt(screenProviderIds.length);
            int dspId = screenProviderIds[index];
            LogUtil.log("[Ran Screen]index:" + index);
            switch (dspId) {
                case voiceadsProviderId:
                    showVoiceadsScreen(context, adContainer);
                    break;
                case adviewProviderId:
                    showAdviewScreen(context, adContainer);
                    break;
                // This case has no break. Control falls into default, which only breaks, so the
                // effect is the same as ending the case here.
                case fastapiProviderId:
                    showFastapiScreen(context, adContainer);
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }
    /**
     * Draws index 0 or 1 from nativeProviderIds and forwards the caller's listener to the chosen
     * native method. Only the mediav and fastapi branches are reachable with the current pool.
     */
    public static void showRandomNative(Context context, RelativeLayout adContainer, DspAdManager.AdLoadListener listener) {
        try {
            int index = random.nextInt(nativeProviderIds.length);
            int dspId = nativeProviderIds[index];
            LogUtil.log("[Ran Native]index:" + index);
            switch (dspId) {
                case voiceadsProviderId:
                    showVoiceadsNative(context, adContainer, listener);
                    break;
                case mediavProviderId:
                    showMediavNative(context, adContainer, listener);
                    break;
                case adviewProviderId:
                    showAdviewNative(context, adContainer, listener);
                    break;
                case fastapiProviderId:
                    showFastapiNative(context, adContainer, listener);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }
    /**
     * The splash pool has one entry, so showFastapiSplash is always chosen and receives the
     * listener. The voiceads and adview cases wait for their ids to be added to splashProviderIds.
     */
    public static void showRandomSplash(Context context, RelativeLayout adContainer, DspAdManager.AdLoadListener listener) {
        try {
            int index = random.nextInt(splashProviderIds.length);
            int dspId = splashProviderIds[index];
            LogUtil.log("[Ran splash]index:" + index);
            switch (dspId) {
                case voiceadsProviderId:
                    showVoiceadsSplash(context, adContainer, listener);
                    break;
                case adviewProviderId:
                    showAdviewSplash(context, adContainer, listener);
                    break;
                case fastapiProviderId:
                    showFastapiSplash(context, adContainer, listener);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the show methods, this builds no DspConfig and does not call init itself. The int
     * dspId, the container and 0, 0 go straight to showAd, and outcomes reach an AdShowCallback
     * rather than an AdLoadListener.
     */
    public static void forwardAd(int dspId, final RelativeLayout adContainer, AdShowCallback listener) {
        DspAdManager.getInstance().showAd(adContainer, 0, 0, dspId, listener);
    }
}
