package com.zz.sdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.ads.display.DisplayReporter;
import com.zz.sdk.core.banner.BannerAdManager;
import com.zz.sdk.core.common.AdConstants;
import com.zz.sdk.core.common.config.DspConfigLoader;
import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.database.dao.ConfigDatabase;
import com.zz.sdk.core.common.database.dao.DownloadInfoStore;
import com.zz.sdk.core.common.database.dao.EventDatabase;
import com.zz.sdk.core.common.database.dao.RequestStats;
import com.zz.sdk.core.common.database.dao.StatDatabase;
import com.zz.sdk.core.common.database.entity.DownloadInfo;
import com.zz.sdk.core.common.download.DownloadManager;
import com.zz.sdk.core.common.dsp.DspAdLoader;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.adview.AdviewDspLoader;
import com.zz.sdk.core.common.dsp.fastapi.DspTypeChecker;
import com.zz.sdk.core.common.dsp.mediav.MediavDspLoader;
import com.zz.sdk.core.common.dsp.test.TestDspLoader;
import com.zz.sdk.core.common.dsp.voiceads.VoiceadsDspLoader;
import com.zz.sdk.core.common.net.HttpHelper;
import com.zz.sdk.core.common.preference.PreferenceStore;
import com.zz.sdk.core.common.receiver.AppBroadcastReceiver;
import com.zz.sdk.core.common.receiver.DspBroadcastReceiver;
import com.zz.sdk.core.common.statistics.DspStatUploader;
import com.zz.sdk.core.common.util.UrlUtils;
import com.zz.sdk.core.common.view.DetailWebView;
import com.zz.sdk.core.interstitial.InterstitialAdManager;
import com.zz.sdk.core.splash.SplashAdManager;
import com.zz.sdk.framework.task.TaskExecutor;
import com.zz.sdk.framework.util.AppUtils;
import com.zz.sdk.framework.util.DisplayUtils;
import com.zz.sdk.framework.util.FileUtils;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;
import com.zz.sdk.framework.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 广告管理类(广告展示入口类)
 */
public class DspAdManager {
	// 上次点击时间
	public static long lastClickTime = 0;
	// 当前Activity
	public static Activity activity;
	public static boolean enabled = true;
	private static volatile DspAdManager instance;
	// 当前广告展示Key
	public volatile long showKey;
	// 按展示Key存放已加载的广告信息
	private volatile Map<String, List<ZZAdEntity>> pendingEntities;
	private Context context;
	// 回调
	private AdSdk.AdShowCallback callback;
	// BannerAdManager
	private BannerAdManager bannerManager;
	// InterstitialAdManager
	private InterstitialAdManager interstitialManager;
	// SplashAdManager
	private SplashAdManager splashManager;
	private DspBroadcastReceiver dspReceiver;
	private AppBroadcastReceiver appReceiver;
	// 进行中的展示Key列表
	private List<Long> showKeys;
	// 加载DSP广告信息超时
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			onAdFailed("", "加载Dsp广告展示超时!");
		}
	};
	// 组类型
	private int groupType;
	// 组ID
	private long groupId;

	private DspAdManager() {
	}

	public static DspAdManager getInstance() {
		if (instance == null) {
			synchronized (DspAdManager.class) {
				if (instance == null) {
					instance = new DspAdManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 通过权重筛选广告位列表
	 * 
	 * @param targetCount
	 *            要筛选出的DSP数量
	 * @param selectedList
	 *            被筛选出的DSP列表
	 * @param remainingList
	 *            剩余可选择的DSP列表
	 * @return 被筛选出的DSP列表
	 */
	public static List<DspConfig> filterDsp(int targetCount,
			List<DspConfig> selectedList, List<DspConfig> remainingList) {
		if (targetCount <= 0 || remainingList == null
				|| remainingList.isEmpty()) {
			Logger.error(
					"DSP",
					"<筛选DSP>随机选择Dsp配置信息列表失败, 已选中的Dsp配置信息数量["
							+ (selectedList != null ? selectedList.size() : -1)
							+ "], 要筛选的Dsp数量[" + targetCount
							+ "]少于1或Dsp配置信息[" + remainingList + "]列表为空!");
			return selectedList;
		}
		// 排序
		Collections.sort(remainingList);
		Logger.debug("DSP",
				"<筛选DSP>==========根据优先级获取Dsp权重值、开始位置、结束位置等信息================");
		// 根据权重值区分开始和结束位置
		int currentRangeEnd = 0;
		int totalWeight = 0;
		for (final DspConfig dsp : remainingList) {
			if (dsp == null) {
				continue;
			}

			// 根据优先级设置matchFlag
			switch (dsp.getPriority()) {
			case 5:
				dsp.setMatchFlag(1);
				break;
			case 6:
				dsp.setMatchFlag(2);
				break;
			case 7:
				dsp.setMatchFlag(4);
				break;
			case 8:
				dsp.setMatchFlag(8);
				break;
			case 9:
				dsp.setMatchFlag(16);
				break;
			case 10:
				dsp.setMatchFlag(32);
				break;
			default:
				break;
			}
			totalWeight += dsp.getWeight();
			dsp.setRangeStart(currentRangeEnd + 1);
			dsp.setRangeEnd(dsp.getRangeStart() + dsp.getWeight() - 1);
			Logger.debug("DSP", "<筛选DSP>DspId["
					+ dsp.getDspId() + "], 广告位Id[" + dsp.getAdSlotId()
					+ "], 优先级[" + dsp.getPriority() + "], 权重值["
					+ dsp.getWeight() + "], 取值区间["
					+ dsp.getRangeStart() + ", " + dsp.getRangeEnd()
					+ "], 前个Dsp结束位置[" + currentRangeEnd + "]");
			currentRangeEnd = dsp.getRangeEnd();
		}
		// 剩余Dsp权重值都为0时无法再选中
		if (totalWeight <= 0) {
			return selectedList;
		}
		// 获取随机数
		int value = new Random().nextInt(totalWeight) + 1;
		DspConfig tmpDsp = null;
		for (final DspConfig dsp : remainingList) {
			if (dsp == null) {
				continue;
			}
			if (dsp.getRangeStart() <= value && value <= dsp.getRangeEnd()) {
				tmpDsp = dsp;
				break;
			}
		}
		Logger.debug("DSP", "<筛选DSP>根据总权重值["
				+ totalWeight + "]生成的随机数[" + value + "]挑选出的Dsp数据:"
				+ (tmpDsp != null ? tmpDsp.toString() : "null"));
		if (tmpDsp == null) {
			return selectedList;
		}
		if (selectedList == null) {
			selectedList = new ArrayList<DspConfig>();
		}
		selectedList.add(tmpDsp);
		// 筛选满选择的Dsp数量
		if (selectedList.size() >= targetCount) {
			Logger.debug("DSP", "<筛选DSP>筛选Dsp列表完成, 要筛选Dsp数量:["
					+ targetCount + "], 已经筛选出的Dsp数量["
					+ selectedList.size() + "]");
			return selectedList;
		}

		// 在剩余的Dsp列表中删除选中Dsp
		for (int i = remainingList.size() - 1; i >= 0; i--) {
			final DspConfig tmp = remainingList.get(i);
			if (tmp == null || TextUtils.isEmpty(tmp.getDspId())
					|| tmp.getDspId().equals(tmpDsp.getDspId())) {
				remainingList.remove(i);
			}
		}
		Logger.debug("DSP", "<筛选DSP>筛选单个Dsp完成, 要筛选Dsp数量:["
				+ targetCount + "], 已经筛选出的Dsp数量["
				+ selectedList.size() + "], 剩余可选择的Dsp配置信息数量:["
				+ remainingList.size() + "].");
		// 再次筛选
		return filterDsp(targetCount, selectedList, remainingList);
	}

	/**
	 * 获取Dsp对应的广告适配类
	 * 
	 * @param dspId
	 * @return 适配类对象, 无法识别时返回null
	 */
	public static DspAdLoader getDspAdapter(final String dspId) {
		DspAdLoader result = null;
		if (MediavDspLoader.isMatch(dspId)) {
			result = new MediavDspLoader();
		}
		else if (AdviewDspLoader.isMatch(dspId)) {
			result = new AdviewDspLoader();
		}
		else if (VoiceadsDspLoader.isMatch(dspId)) {
			result = new VoiceadsDspLoader();
		}
		else if (DspTypeChecker.isMatch(dspId)) {
			result = new DspTypeChecker();
		}
		else if (TestDspLoader.isMatch(dspId)) {
			result = new TestDspLoader();
		}

		if (result == null) {
			Logger.error("DSP",
					"<广告展示>通过DspId[" + dspId + "]无法进行识别!");
		}
		return result;
	}

	/**
	 * 广告点击
	 * 
	 * @param adEntity
	 *            广告对象
	 * @param clickCoordinates
	 *            点击坐标信息
	 */
	public static void onAdClick(final ZZAdEntity adEntity,
			final Map<String, Integer> clickCoordinates) {
		// 点击间隔时间
		long clickSpanTime = System.currentTimeMillis() - lastClickTime;
		lastClickTime = System.currentTimeMillis();
		// 过滤频繁点击
		if (clickSpanTime < 500) {
			return;
		}
		final Context context = DspAdManager.getInstance().getContext();
		if (context == null || adEntity == null) {
			Logger.warn("DSP", "<广告点击>点击的广告信息对象zzAdEntity["
					+ adEntity + "]或context[" + context + "]为空!");
			return;
		}
		adEntity.setClickCoordinatesMap(clickCoordinates);
		// 设置事件触发时间
		adEntity.setEventTime(System.currentTimeMillis());
		// 点击上报
		UrlUtils.reportClick(context, adEntity);
		// 广告适配类
		final DspAdLoader adLoader = getDspAdapter(adEntity.getDspId());
		// 广告deeplink地址
		String tmpDeepLink = adEntity.getDeepLink();
		if (!TextUtils.isEmpty(tmpDeepLink)) {
			if (adLoader != null) {
				tmpDeepLink = adLoader.processText(adEntity, tmpDeepLink);
			}
			// 通过DeepLink打开落地页
			if (AppUtils.openDeepLink(context, tmpDeepLink)) {
				// 落地页URL 已使用deepLink打开上报
				UrlUtils.reportDeepLinkOpened(context, adEntity);
				// 点击成功上报
				UrlUtils.reportClickSuccess(context, adEntity);

				Logger.info(
						"DSP",
						"<广告点击>点击的广告成功, 使用DeepLinke地址跳转到落地页["
								+ tmpDeepLink + "]成功.");
				return;
			} else {
				Logger.info(
						"DSP",
						"<广告点击>点击的广告成功, 准备使用DeepLinke地址跳转到落地页["
								+ tmpDeepLink + "]失败.");
			}
		}

		if (DownloadManager.packageNameMap.containsKey(adEntity
				.getDownloadUrl())) {
			adEntity.setPackageName(DownloadManager.packageNameMap
					.get(adEntity.getDownloadUrl()));
		}

		// 判断是否已经安装
		if (adEntity.isInstalled(context)) {
			// 上报激活
			UrlUtils.reportInstalled(context, adEntity);
			Logger.info(
					"DSP",
					"<点击>点击的广告["
							+ adEntity.getPackageName() + "]已经安装, 正打开应用中.");
			// 打开应用
			AppUtils.launchApp(context, adEntity.getPackageName());
			return;
		}

		switch (adEntity.getActionType()) {
		// 打开WebView
		case 1: {
			String tmpDetailUrl = adEntity.getDetailUrl();
			if (adLoader != null) {
				tmpDetailUrl = adLoader.processText(adEntity, tmpDetailUrl);
			}
			Logger.info(
					"DSP",
					"<广告点击>点击的广告成功, 使用WebView展示落地页["
							+ tmpDetailUrl + "].");
			UrlUtils.reportClickSuccess(context, adEntity);
			if (adLoader != null) {
				adLoader.onAdParsed(adEntity);
			}
			Intent intent = new Intent(context, DetailWebView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", tmpDetailUrl);
			DetailWebView.adEntity = adEntity;
			context.startActivity(intent);
		}
			break;
		// 浏览器打开
		case 2: {
			String tmpDetailUrl = adEntity.getDetailUrl();
			if (adLoader != null) {
				tmpDetailUrl = adLoader.processText(adEntity, tmpDetailUrl);
			}
			Logger.info(
					"DSP",
					"<广告点击>点击的广告成功, 启动浏览器展示落地页["
							+ tmpDetailUrl + "].");
			UrlUtils.reportClickSuccess(context, adEntity);
			AppUtils.openBrowser(context, tmpDetailUrl);
		}
			break;
		// 直接下载
		case 3:
			// 通过下载链接进行下载
			downloadAd(context, adLoader, adEntity, clickCoordinates);
			break;
		// 二次请求
		case 4:
			// 获取下载链接为空
			if (TextUtils.isEmpty(adEntity.getDownloadUrl())) {
				Logger.error("DSP", "<广告点击>点击下载二次广告失败, 二次请求链接为空.");
				return;
			}
			// 调试模式
			if (Logger.debugEnabled) {
				Logger.info("DSP",
						"<广告点击>点击了下载类二次请求广告, 点击链接::->" + adEntity.getDownloadUrl());
			}

			// 启线程进行二次请求
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// 如果存在模板, 进行处理模板
					adEntity.setDownloadUrl(adLoader != null ? adLoader
							.processText(adEntity, adEntity.getDownloadUrl())
							: adEntity.getDownloadUrl());
					// 二次请求数据
					if (requestSecondaryDownload(context, adEntity)) {
						downloadAd(context, adLoader, adEntity, clickCoordinates);
					}
				}
			});
			break;
		default:
			Logger.error("DSP",
					"<广告点击>点击广告[" + adEntity.getDspId()
							+ "]失败, 广告打开类型[" + adEntity.getActionType()
							+ "]不支持.");
			break;
		}
	}

	/**
	 * 下载广告
	 * 
	 * @param context
	 *            上下文Context
	 * @param adLoader
	 *            广告适配类
	 * @param adEntity
	 *            广告对象
	 * @param clickCoordinates
	 *            点击坐标信息
	 */
	private static void downloadAd(Context context, DspAdLoader adLoader,
			ZZAdEntity adEntity, Map<String, Integer> clickCoordinates) {
		final String tmpDownloadUrl = adEntity != null ? adEntity
				.getDownloadUrl() : null;
		if (TextUtils.isEmpty(tmpDownloadUrl)) {
			Logger.error("DSP", "<广告点击>点击下载"
					+ ((adEntity != null && adEntity.getActionType() == 4) ? "二次"
							: "") + "广告失败, "
					+ (adEntity != null ? "下载链接" : "广告信息对象") + "为空.");
			return;
		}
		try {
			// 查询数据库
			final DownloadInfo query = new DownloadInfo();
			query.setDownloadUrl(tmpDownloadUrl);
			final List<DownloadInfo> downList = DownloadInfoStore.getInstance()
					.query(query);
			final DownloadInfo downloadInfo = downList != null
					&& !downList.isEmpty() ? downList.get(0) : null;
			// 记录下载的包名
			final String tmpRefPackage = downloadInfo != null ? AppUtils
					.getPackageNameByDownloadId(context,
							downloadInfo.getDownloadId()) : null;
			if (!TextUtils.isEmpty(tmpRefPackage)) {
				// 检测包名是否安装
				if (TextUtils.isEmpty(adEntity.getPackageName())
						&& AppUtils
								.isPackageInstalled(context, tmpRefPackage)) {
					adEntity.setPackageName(tmpRefPackage);
					// 设置打开事件链接
					adEntity.setEventOpenUrlList(adLoader != null ? adLoader
							.processTextList(adEntity,
									adEntity.getEventOpenUrlList()) : adEntity
							.getEventOpenUrlList());
					// 上报激活
					UrlUtils.reportInstalled(context, adEntity);
					// 唤醒应用
					AppUtils.launchApp(context, adEntity.getPackageName());
					Logger.info(
							"DSP",
							"<点击>点击的广告["
									+ adEntity.getPackageName()
									+ "]已经安装, 正打开应用中.");
					return;
				}
				// 设置包名
				if (TextUtils.isEmpty(adEntity.getPackageName())) {
					adEntity.setPackageName(tmpRefPackage);
				}
				// 获取数据库中的开始安装链接列表
				final List<String> startList = downloadInfo.getAdEntity() != null ? downloadInfo
						.getAdEntity().getEventStartInstallUrlList() : null;
				if (startList != null && !startList.isEmpty()) {
					adEntity.setEventStartInstallUrlList(startList);
				} else {
					adEntity.setEventStartInstallUrlList(adLoader != null ? adLoader
							.processTextList(adEntity,
									adEntity.getEventStartInstallUrlList())
							: adEntity.getEventStartInstallUrlList());
				}
				// 开始安装上报
				UrlUtils.reportInstallStart(context, adEntity, true);
				// 未安装完成
				if (!AppUtils.isDownloadInstalled(context,
						downloadInfo.getDownloadId())) {
					// 获取数据库中的安装失败链接列表
					final List<String> failList = downloadInfo.getAdEntity() != null ? downloadInfo
							.getAdEntity().getEventInstallFaildUrlList()
							: null;
					if (failList != null && !failList.isEmpty()) {
						adEntity.setEventInstallFaildUrlList(failList);
					} else {
						adEntity.setEventInstallFaildUrlList(adLoader != null ? adLoader
								.processTextList(adEntity,
										adEntity.getEventInstallFaildUrlList())
								: adEntity.getEventInstallFaildUrlList());
					}
					// 安装失败上报
					UrlUtils.reportInstallFailed(context, adEntity);
				}
				// 更新数据库中的下载信息
				if (downloadInfo.getId() > 0) {
					final DownloadInfo tmp = new DownloadInfo();
					tmp.setId(downloadInfo.getId());

					// 安装开始时间
					if (downloadInfo.getInstallStartTime() <= 0) {
						tmp.setInstallStartTime(System.currentTimeMillis());
					}
					tmp.setEntityJson(JsonUtils
							.encode(ZZAdEntity
									.generateJsonObjectToDB(adEntity)));
					DownloadInfoStore.getInstance().save(tmp);
				}
			} else {
				// 处理广告模板
				final String tmpDownUrl = adLoader != null ? adLoader
						.processText(adEntity, adEntity.getDownloadUrl())
						: adEntity.getDownloadUrl();

				Logger.info(
						"DSP",
						"<广告点击>点击的广告成功, 通过下载链接["
								+ tmpDownUrl + "]进行下载.");
				if (adLoader != null) {
					adLoader.onAdParsed(adEntity);
				}
				// 开启下载
				DownloadManager.startDownload(context, tmpDownUrl, adEntity);
			}
		} catch (Throwable e) {
			Logger.error("DSP", "点击下载"
					+ ((adEntity != null && adEntity.getActionType() == 4) ? "二次"
							: "") + "广告异常.", e);
		}

	}

	/**
	 * 二次请求
	 * 
	 * @param context
	 *            上下文Context
	 * @param zzAdEntity
	 *            广告对象
	 * @return 返回是否继续下载, true-继续下载, false-二次请求失败
	 */
	private static boolean requestSecondaryDownload(Context context,
			final ZZAdEntity zzAdEntity) {
		final String tmpSecondaryUrl = zzAdEntity != null ? zzAdEntity
				.getDownloadUrl() : null;
		if (TextUtils.isEmpty(tmpSecondaryUrl)) {
			return false;
		}
		try {
			/* 二次请求上报 */
			UrlUtils.reportSecondaryRequest(context, zzAdEntity);
			// 通过链接获取数据(二次请求)
			final String tmpDspResponse = HttpHelper.requestSync(
					DspAdManager.getInstance().getContext(), null,
					tmpSecondaryUrl, 1, null, false);

			if (TextUtils.isEmpty(tmpDspResponse)) {
				Logger.error("DSP",
						"<广告点击>二次请求[" + zzAdEntity.getAdxDspId()
								+ "]失败, 通过链接[" + tmpSecondaryUrl
								+ "]响应的信息为空.");
				/* 二次请求失败上报 */
				UrlUtils.reportSecondaryFailed(context, zzAdEntity);
				return false;
			}
			// 调试模式
			if (Logger.debugEnabled) {
				Logger.info("DSP",
						"<广告点击>下载二次请求, 通过链接[" + tmpSecondaryUrl
								+ "]请求到的数据::->" + tmpDspResponse);
			}

			final JSONObject tmpJsonObj = new JSONObject(tmpDspResponse);
			if (tmpJsonObj.has("data")) {
				final JSONObject tmpDataObj = tmpJsonObj
						.optJSONObject("data");
				final String tmpClickId = JsonUtils.getString(tmpDataObj,
						"clickid");
				final String tmpDstLink = JsonUtils.getString(tmpDataObj,
						"dstlink");
				if (TextUtils.isEmpty(tmpDstLink)) {

					Logger.error(
							"DSP",
							"<广告点击>二类请求["
									+ zzAdEntity.getAdxDspId()
									+ "]失败, 通过链接[" + tmpSecondaryUrl
									+ "]响应dstlink节点数据为空.");

					/* 二次请求失败上报 */
					UrlUtils.reportSecondaryFailed(context, zzAdEntity);
					return false;
				}
				// 设置下载链接
				zzAdEntity.setDownloadUrl(tmpDstLink);
				// 设置点击资源类型
				zzAdEntity.setActionType(3);
				// 设置下载链接id
				zzAdEntity.setDownClickId(tmpClickId);
				/* 二次请求成功上报 */
				UrlUtils.reportSecondarySuccess(context, zzAdEntity);
				return true;
			} else {
				Logger.error("DSP",
						"<广告点击>二类请求[" + zzAdEntity.getAdxDspId()
								+ "]失败, 通过二次请求链接[" + tmpSecondaryUrl
								+ "]响应数据无data节点, 响应信息::->" + tmpDspResponse);
				/* 二次请求失败上报 */
				UrlUtils.reportSecondaryFailed(context, zzAdEntity);
				return false;
			}
		} catch (Throwable e) {
			Logger.error("DSP", "<广告点击>二次请求失败, 通过链接["
					+ tmpSecondaryUrl + "]二次请求异常.", e);
			/* 二次请求失败上报 */
			UrlUtils.reportSecondaryFailed(context, zzAdEntity);
		}
		return false;
	}

	/**
	 * 获取当前showKey值
	 * 
	 * @return 当前showKey值, 未创建实例时返回0
	 */
	public static long getCurrentShowKey() {
		return instance != null ? instance.showKey : 0;
	}

	/**
	 * 初始化操作
	 * 
	 * @param context
	 *            上下文Context
	 */
	public void init(final Context context) {
		if (Looper.myLooper() == null) {
			throw new RuntimeException("不能再非UI线程进行初始化操作.");
		}
		this.context = context;
		Logger.info("DSP",
				"<初始化>调用DspAdManager.init(" + this.context
						+ ")接口进行初始化.");
		try {
			pendingEntities = new HashMap<String, List<ZZAdEntity>>();
			// 任务执行器
			TaskExecutor.init();
			PreferenceStore.init();
			// Dsp配置信息加载类
			DspConfigLoader.getInstance();
			// Dsp统计上报
			DspStatUploader.getInstance();
			RequestStats.init();
			// 下载信息
			DownloadInfoStore.getInstance();
			StatDatabase.init();
			EventDatabase.init();
			ConfigDatabase.init();
			// 下载管理器
			DownloadManager.init();
			// BannerAdManager
			bannerManager = BannerAdManager.getInstance();
			// InterstitialAdManager
			interstitialManager = InterstitialAdManager.getInstance();
			// SplashAdManager
			splashManager = SplashAdManager.getInstance();
			// 广播接收器
			registerReceivers();
			// 恢复下载
			DownloadManager.resumePending();
			DisplayUtils.initDisplayMetrics(getContext());
		} catch (Throwable e) {
			Logger.error("DSP", "<异常>调用初始化方法执行异常!", e);
		}
	}

	/**
	 * 打开应用
	 * 
	 * @param packageName
	 *            应用包名
	 */
	public void openApp(final String packageName) {
		Logger.info("DSP", "<打开应用>调用打开应用接口, 应用包名:"
				+ packageName + ", Context[" + context + "].");
		if (context == null) {
			Logger.warn("DSP", "<打开应用>调用打开应用接口, 未调用初始化方法, Context["
					+ context + "]为空!");
			return;
		}
		if (TextUtils.isEmpty(packageName)) {
			Logger.warn("DSP", "<打开应用>打开应用接口传入的包名为空!");
			return;
		}
		// 通过包名查询数据库
		final DownloadInfo query = new DownloadInfo();
		query.setPackageName(packageName);
		final List<DownloadInfo> downloadInfoList = DownloadInfoStore
				.getInstance().query(query);
		if (downloadInfoList == null || downloadInfoList.isEmpty()) {
			return;
		}
		// 通过包名获取应用信息
		final PackageInfo packageInfo = AppUtils.getPackageInfo(getContext(),
				packageName);
		final ApplicationInfo info = packageInfo != null ? packageInfo.applicationInfo
				: null;
		// 获取安装应用apk文件MD5值
		final String appMd5 = info != null ? FileUtils
				.getFileMd5(TextUtils.isEmpty(info.sourceDir) ? info.publicSourceDir
						: info.sourceDir) : null;
		// 数据库数据
		DownloadInfo refInfo = null;
		// 遍历广告下载信息数据
		for (DownloadInfo tmp : downloadInfoList) {
			if (tmp == null) {
				continue;
			}
			if (TextUtils.isEmpty(appMd5) || appMd5.equals(tmp.getApkMd5())) {
				refInfo = tmp;
				break;
			}
		}
		if (refInfo == null) {
			refInfo = downloadInfoList.get(0);
		}

		// 判断是否补全安装完成数据
		final DownloadInfo downInfo = refInfo;
		if (downInfo != null) {
			if (downInfo.getInstallCompleteTime() <= 0) {
				Logger.info(
						"DSP",
						"<打开应用>打开的应用为广告应用, 补全应用安装完成数据监控, 应用包名:"
								+ packageName + ".");
				// 安装完成上报
				UrlUtils.reportInstallComplete(getContext(),
						downInfo.getAdEntity());
			}
			Logger.info(
					"DSP",
					"<打开应用>打开的应用为广告应用, 上传应用激活(打开)数据监控, 从应用信息表中删除该应用信息, 应用包名:"
							+ packageName + ".");
			// 上传应用激活上报
			UrlUtils.reportAppOpened(context, downInfo.getAdEntity());
			// 从应用下载信息表中删除
			DownloadInfoStore.getInstance().delete(downInfo.getId());
			// 删除下载记录
			FileUtils.deleteDownload(downInfo.getDownloadId());
		}
	}

	/**
	 * 轮询调用接口
	 */
	public void poll() {
		Logger.info("DSP", "<轮询>调用轮询接口, Context[" + context + "].");
		if (context == null) {
			Logger.warn("DSP", "<轮询>调用轮询接口, 未调用初始化方法, Context["
					+ context + "]为空!");
			return;
		}
		// Dsp配置信息过期
		if (DspConfigLoader.getInstance().isConfigExpired()) {
			// 重新加载Dsp配置信息
			DspConfigLoader.getInstance().loadConfig(-1,
					null);
			// 清理临时文件
			FileUtils.cleanTempFiles(getContext());
		}
		// 统计上报
		DspStatUploader.getInstance().uploadStatistics();
	}

	/**
	 * 加载、展示DSP广告
	 * 
	 * @param adViewGroup
	 *            父容器布局
	 * @param groupType
	 *            组类型
	 * @param groupId
	 *            组ID
	 * @param adType
	 *            广告类型
	 * @param callback
	 *            广告回调
	 */
	public void showAd(final RelativeLayout adViewGroup,
			final int groupType, final long groupId, final int adType,
			AdSdk.AdShowCallback callback) {
		Logger.info("DSP", "<广告展示>调用展示广告接口准备展示广告, 广告展示Key::->"
				+ showKey + ", groupType:" + groupType + ", groupId:"
				+ groupId + ".");
		if (context == null) {
			Logger.warn("DSP", "<广告展示>调用展示广告接口准备展示广告, 未调用初始化方法, Context["
					+ context + "]为空!");
			return;
		}
		// 设置组类型
		this.groupType = groupType;
		// 设置组ID
		this.groupId = groupId;
		// 设置回调对象
		this.callback = callback;
		// 网络不可用回调失败
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			onAdFailed("", "网络不可用, GorupType[" + groupType + "], GorupId["
					+ groupId + "].");
			return;
		}
		// 移除之前超时判断
		TaskExecutor.cancel(timeoutRunnable);
		// 启动定时器
		TaskExecutor.postDelayed(timeoutRunnable, 60000);
		// 之前未完成的展示不再展示
		if (showKeys != null) {
			showKeys.remove(this.showKey);
		}
		this.showKey = System.currentTimeMillis();
		if (showKeys == null) {
			showKeys = new ArrayList<Long>();
		}
		showKeys.add(showKey);
		// 获取Dsp配置信息列表
		loadDspConfig(showKey, adViewGroup, adType);
	}

	/**
	 * 获取Dsp配置信息列表
	 * 
	 * @param showKey
	 *            展示Key
	 * @param adViewGroup
	 *            父容器布局
	 * @param adType
	 *            广告类型
	 */
	private void loadDspConfig(final long showKey,
			final RelativeLayout adViewGroup, final int adType) {
		Logger.info("DSP", "<广告展示>开始加载组ID[" + showKey + ", "
				+ showKeys + ", " + groupId + ", " + adType + "]对应Dsp配置信息.");
		DspConfigLoader.getInstance().loadConfig(groupId,
				new DspConfigLoader.DspConfigCallback() {
					@Override
					public void onLoaded(List<DspConfig> dspConfigInfoList) {
						if (dspConfigInfoList == null
								|| dspConfigInfoList.isEmpty()) {
							onAdFailed(null, "加载组ID[" + DspAdManager.this.groupId
									+ "]对应的DSP配置数据为空, 终止广告展示.");
							return;
						}
						// 输出加载日志
						Logger.info("DSP", "<广告展示>加载组ID["
								+ DspAdManager.this.groupId
								+ "]对应Dsp配置信息成功, 配置信息条数["
								+ dspConfigInfoList.size() + "].");
						final List<DspConfig> tmpList = new ArrayList<DspConfig>();
						// 按广告类型过滤
						for (final DspConfig dsp : dspConfigInfoList) {
							if (adType != dsp.getAdType()) {
								continue;
							}
							tmpList.add(dsp);
						}

						showDspAds(showKey, adViewGroup, tmpList);
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						onAdFailed(
								null,
								"加载组ID["
										+ DspAdManager.this.groupId
										+ "]对应DSP配置数据失败, 终止广告展示(错误代码["
										+ errorCode + "], 内容[" + errorMsg
										+ "]).");
						if (showKeys != null && showKeys.contains(showKey)) {
							showKeys.remove(showKey);
						}
					}
				});
	}

	/**
	 * 展示DSP广告
	 * 
	 * @param dspConfigList
	 *            Dsp配置列表
	 */
	private void showDspAds(final long showKey,
			final RelativeLayout adViewGroup,
			List<DspConfig> dspConfigList) {
		if (dspConfigList == null || dspConfigList.isEmpty()) {
			onAdFailed(null, "加载DSP配置数据为空, 终止广告展示.");
			if (showKeys != null && showKeys.contains(showKey)) {
				showKeys.remove(showKey);
			}
			return;
		}
		// 输出日志
		Logger.info("DSP",
				"<广告展示>开始过滤不在当前展示时间段内Dsp配置信息, Dsp配置信息数量["
						+ showKey + ", " + showKeys + ", "
						+ dspConfigList.size() + "].");
		// 过滤展示时间段
		final List<DspConfig> periodList = new ArrayList<DspConfig>();
		for (final DspConfig dsp : dspConfigList) {
			if (dsp != null && dsp.isInDisplayPeriod()) {
				periodList.add(dsp);
			} else {
				if (dsp != null) {
					Logger.debug("DSP", "<筛选Dsp>Dsp不在有效展示时间段内["
							+ dsp.getDisplayPeriod() + "], 忽略该Dsp::->"
							+ dsp.toString());
				}
			}
		}
		Logger.info(
				"DSP",
				"<广告展示>完成展示时间段过滤, 开始筛选Dsp配置信息, Dsp配置信息数量["
						+ periodList.size() + "].");
		final List<DspConfig> dspConfigInfoList = filterDsp(3,
				null, periodList);
		if (dspConfigInfoList == null || dspConfigInfoList.isEmpty()) {
			onAdFailed(null, "过滤、筛选完后的Dsp配置信息列表为空!");
			// 删除key
			if (showKeys != null && showKeys.contains(showKey)) {
				showKeys.remove(showKey);
			}
			return;
		}
		// 按优先级进行排序从大到小
		Collections.sort(dspConfigInfoList, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareDspConfig((DspConfig) o1,
						(DspConfig) o2);
			}

			// 比较dspConfigInfoEntity实体
			public int compareDspConfig(DspConfig o1, DspConfig o2) {
				return Integer.valueOf(o2.getPriority()).compareTo(
						Integer.valueOf(o1.getPriority()));
			}
		});
		Logger.info("DSP", "<广告展示>完成Dsp配置信息筛选, 开始遍历请求Dsp配置信息对应的广告数据, Dsp配置信息数量["
				+ dspConfigInfoList.size() + "], 请求Key::->" + this.showKey);

		for (int index = 0; index < dspConfigInfoList.size(); index++) {
			final DspConfig config = dspConfigInfoList.get(index);
			// 每个DSP延后10秒加载, 超时时长随之缩短
			int delaySeconds = index * 10;
			loadDspAdTimed(showKey, adViewGroup, delaySeconds * 1000,
					(30 - delaySeconds) * 1000, config, getDspAdapter(config.getDspId()));
		}
	}

	/**
	 * 加载DSP对应广告信息
	 * 
	 * @param adViewGroup
	 *            广告承载布局
	 */
	public void loadDspAd(final RelativeLayout adViewGroup,
			long loadDelayTime, long loadTimeoutTime,
			final DspConfig dspConfigInfoEntity, final DspAdLoader adLoader,
			final AdLoadListener listener) {
		if (dspConfigInfoEntity == null || adLoader == null) {
			Logger.warn("DSP", "<广告展示>加载DSP对应广告信息失败, 调用参数dspConfigInfoEntity["
					+ dspConfigInfoEntity + "]或adManager[" + adLoader + ", "
					+ (dspConfigInfoEntity != null ? dspConfigInfoEntity.toString() : "null") + "]为空!");
		} else {
			Logger.info("DSP", "<广告展示>开始加载DSP对应广告信息, Dsp配置信息["
					+ dspConfigInfoEntity.toString() + "]--对应DSP管理类对象["
					+ adLoader + "]--加载资源延时时长[" + loadDelayTime
					+ "]--加载资源超时时长[" + loadTimeoutTime + "]---请求Key["
					+ this.showKey + "].");
			// 广告请求数据
			UrlUtils.reportLoadStart(getContext(), dspConfigInfoEntity, this.groupType, this.groupId);
			// 展示广告
			adLoader.requestAd(loadDelayTime, loadTimeoutTime,
					dspConfigInfoEntity, new AdLoadListener() {

						@Override
						public void onLoaded(ZZAdEntity adEntity) {
							if (listener != null) {
								listener.onLoaded(adEntity);
							}
							if (adEntity != null) {
								adEntity.setGroupType(DspAdManager.this.groupType);
								adEntity.setGroupId(DspAdManager.this.groupId);
							}
							
							// 广告请求上报
							UrlUtils.reportAdLoaded(getContext(), adEntity);
							if (adEntity == null) {
								Logger.error(
										"DSP",
										"<广告展示>加载DSP["
												+ dspConfigInfoEntity.getDspId()
												+ "]对应广告信息完成, 返回的广告信息对象为空!");
								// 广告请求失败上报
								UrlUtils.reportLoadFailed(getContext(), adEntity,
										dspConfigInfoEntity);
							} else if (!adEntity.isValidAd(context)) {
								// 停止下载
								adEntity.setIsStopResDownload(true);
								Logger.warn(
										"DSP",
										"<广告展示>加载DSP["
												+ adEntity.getDspId()
												+ "]对应广告信息完成, 广告信息无效, 停止资源加载!");
								// 广告请求失败上报
								UrlUtils.reportLoadFailed(getContext(), adEntity,
										dspConfigInfoEntity);
							} else {
								Logger.info(
										"DSP",
										"<广告展示>加载DSP["
												+ adEntity.getDspId()
												+ "]对应广告信息完成, 请求Key["
												+ showKey + "].");
								// 存放特殊的资源信息
								List<ZZAdEntity> tmpList = pendingEntities
										.get(String.valueOf(showKey));
								if (tmpList == null) {
									tmpList = new ArrayList<ZZAdEntity>();
								}
								tmpList.add(adEntity);
								// 设置列表
								pendingEntities.put(String.valueOf(showKey),
										tmpList);
							}
						}

						@Override
						public void onResourceLoaded(
								ZZAdEntity adEntity) {
							// 广告资源加载完成
							reportDspEvent(adEntity);
							if (listener != null) {
								listener.onResourceLoaded(adEntity);
							}
							if (adEntity != null && adEntity.isValidAd(context)) {
								Logger.info(
										"DSP",
										"<广告展示>加载DSP["
												+ adEntity.getDspId()
												+ "]对应广告资源完成, 准备展示广告, 请求Key["
												+ showKey + "].");
								final String tmpKey = String.valueOf(showKey);
								showKey = 0;

								List<ZZAdEntity> tmpList = pendingEntities
										.get(tmpKey);
								pendingEntities.remove(tmpKey);
								if (tmpList != null && !tmpList.isEmpty()) {
									for (ZZAdEntity tmpAdEntity : tmpList) {
										if (tmpAdEntity == null
												|| tmpAdEntity == adEntity) {
											continue;
										}
										Logger.debug(
												"DSP",
												"<广告展示>加载DSP["
														+ adEntity.getDspId()
														+ "]对应广告资源完成, 停止其它Dsp广告资源加载, 广告信息::->"
														+ tmpAdEntity.toString());
										// 回收广告资源
										tmpAdEntity.recycle();
									}
									// 清空列表
									tmpList.clear();
								}
								adEntity.setGroupType(DspAdManager.this.groupType);
								adEntity.setGroupId(DspAdManager.this.groupId);
								showLoadedAd(0L, adEntity, adViewGroup);
							} else {
								Logger.warn(
										"DSP",
										"<广告展示>加载DSP["
												+ (adEntity != null ? adEntity.getDspId() : "null")
												+ "]对应广告资源完成, 返回的广告信息对象["
												+ adEntity + "]为空或广告无效!");
								// 广告请求失败上报
								UrlUtils.reportLoadFailed(getContext(), adEntity,
										dspConfigInfoEntity);
							}
						}

						// 加载广告信息异常
						@Override
						public void onError(int errorCode) {
							if (listener != null) {
								listener.onError(errorCode);
							}
							Logger.info(
									"DSP",
									"<广告展示>加载DSP["
											+ dspConfigInfoEntity.getDspId()
											+ "]广告加载异常, 终止广告.");
						}
					});
		}
	}

	/**
	 * 显示已经加载出来的广告
	 * 
	 * @param adEntity
	 *            展示广告实体
	 */
	private void showLoadedAd(final ZZAdEntity adEntity) {
		if (adEntity == null) {
			onAdFailed("", "展示广告接口传入的ZZAdEntity为空!");
			return;
		}
		// 展示广告
		if (adEntity.isShowBanner()) {
			TaskExecutor.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bannerManager != null && adEntity != null) {
						bannerManager.show(adEntity);
					}
				}
			});
		}
		// 插屏
		else if (adEntity.isShowInterstitial()) {
			TaskExecutor.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (interstitialManager != null && adEntity != null) {
						interstitialManager.show(adEntity);
					}
				}
			});
		} else {
			onAdFailed(adEntity.getConfigId(),
					"展示DspId[" + adEntity.getDspId()
							+ "]广告失败, 不支持的广告类型:"
							+ adEntity.getViewType() + "!");
			return;
		}
		onAdSuccess(adEntity, adEntity.getConfigId(),
				"展示Dsp[" + adEntity.getDspId() + "]广告成功.");
	}

	/**
	 * 显示加载完成广告
	 * 
	 * @param adEntity
	 *            展示广告实体
	 */
	public void showLoadedAd(final long showKey, final ZZAdEntity adEntity,
			final RelativeLayout adViewGroup) {
		if (adEntity == null) {
			onAdFailed("", "展示广告接口传入的ZZAdEntity为空!");
			return;
		}
		// 展示广告
		if (adEntity.isShowBanner()) {
			TaskExecutor.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bannerManager != null && adEntity != null) {
						bannerManager.showInLayout(adEntity, adViewGroup);
					}
				}
			});
		}
		// 插屏
		else if (adEntity.isShowInterstitial()) {
			TaskExecutor.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (interstitialManager != null && adEntity != null) {
						interstitialManager.showInLayout(adEntity, adViewGroup);
					}
				}
			});
		}
		// 开屏广告
		else if (adEntity.isOpeningAd()) {
			TaskExecutor.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (splashManager != null && adEntity != null) {
						splashManager.showInLayout(adEntity, adViewGroup);
					}
				}
			});
		} else {
			onAdFailed(adEntity.getConfigId(),
					"展示DspId[" + adEntity.getDspId()
							+ "]广告失败, 不支持的广告类型:"
							+ adEntity.getViewType() + "!");
			return;
		}
		onAdSuccess(adEntity, adEntity.getConfigId(),
				"展示Dsp[" + adEntity.getDspId() + "]广告成功.");
		// 删除key
		if (showKeys != null && showKeys.contains(showKey)) {
			showKeys.remove(showKey);
		}
	}

	/**
	 * 广告失败
	 * 
	 * @param configId
	 *            广告配置id
	 * @param errInfo
	 *            失败信息
	 */
	private void onAdFailed(final String configId, final String errInfo) {
		TaskExecutor.cancel(timeoutRunnable);
		// 回调Client端
		if (DspAdManager.this.callback != null) {
			Bundle bundle = new Bundle();
			bundle.putString("msg", errInfo);
			DspAdManager.this.callback.onAdFailed(configId, bundle);
		}
		if (pendingEntities != null) {
			pendingEntities.remove(String.valueOf(DspAdManager.this.showKey));
		}
		if (showKeys != null) {
			showKeys.remove(DspAdManager.this.showKey);
		}
		DspAdManager.this.showKey = 0L;
		DspAdManager.this.callback = null;
		Logger.warn("DSP", "<广告展示>展示广告失败::->" + errInfo);
	}

	/**
	 * 广告成功
	 * 
	 * @param adEntity
	 *            展示的广告
	 * @param configId
	 *            广告配置id
	 * @param msg
	 *            成功信息
	 */
	private void onAdSuccess(ZZAdEntity adEntity, final String configId,
			final String msg) {
		TaskExecutor.cancel(timeoutRunnable);
		// 设置成功回调
		if (DspAdManager.this.callback != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("zzAdEntity", adEntity);
			bundle.putString("msg", msg);
			DspAdManager.this.callback.onAdSuccess(configId, bundle);
		}
		DspAdManager.this.showKey = 0L;
		DspAdManager.this.callback = null;
	}

	/**
	 * 获取Context
	 * 
	 * @return 初始化时传入的Context
	 */
	public Context getContext() {
		if (this.context == null) {
			Logger.error("DSP",
					"<异常>DspAdManager.getContext()返回null.");
		}
		return this.context;
	}

	/**
	 * 广播接收器接收
	 */
	public void dispatchReceive(BroadcastReceiver receiver, Intent intent) {
		// InterstitialAdManager
		if (interstitialManager != null) {
			interstitialManager.dispatchReceive(receiver, intent);
		}
		// BannerAdManager
		if (bannerManager != null) {
			bannerManager.onReceive(receiver, intent);
		}
		// SplashAdManager
		if (splashManager != null) {
			splashManager.dispatchReceive(receiver, intent);
		}
		// 分发
		DetailWebView.dispatchReceive(receiver, intent);
	}

	/**
	 * 注册广播接收器
	 */
	private void registerReceivers() {
		Logger.info("DSP", "<初始化>注册广播接收器.");
		// AppReceiver
		this.appReceiver = new AppBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addDataScheme("package");
		this.context.registerReceiver(this.appReceiver,
				intentFilter);
		// DspBroadcastReceiver
		this.dspReceiver = new DspBroadcastReceiver();
		IntentFilter dspFilter = new IntentFilter(AdConstants.CLOSE_AD_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(this.dspReceiver, dspFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(this.dspReceiver, dspFilter);
		}
	}

	/**
	 * 删除广播接收器
	 */
	private void unregisterReceivers() {
		Logger.info("DSP", "<回收>注销广播接收器.");
		// DspBroadcastReceiver
		if (dspReceiver != null && context != null) {
			context.unregisterReceiver(dspReceiver);
			dspReceiver = null;
		}
		// AppBroadcastReceiver
		if (appReceiver != null && context != null) {
			context.unregisterReceiver(appReceiver);
			appReceiver = null;
		}
	}

	/**
	 * 按延时时长、超时时长加载DSP对应广告信息
	 * 
	 * @param key
	 *            展示Key
	 */
	private void loadDspAdTimed(final long key,
			final RelativeLayout adViewGroup, long loadDelayTime,
			long loadTimeoutTime, final DspConfig dspConfigInfoEntity,
			final DspAdLoader adLoader) {
		if (dspConfigInfoEntity == null || adLoader == null) {
			Logger.error("DSP", "<广告展示>加载DSP对应广告信息失败, 通过DspId["
					+ (dspConfigInfoEntity != null ? dspConfigInfoEntity.getDspId() : "配置信息为空")
					+ "]无法进行识别Dsp.");
		} else {

			Logger.info("DSP", "<广告展示>开始加载DSP对应广告信息, Dsp配置信息["
					+ key + "," + dspConfigInfoEntity.toString()
					+ "]--对应DSP管理类对象[" + adLoader + "]--加载资源延时时长["
					+ loadDelayTime + "]--加载资源超时时长[" + loadTimeoutTime
					+ "]---请求Key[" + this.showKey + "].");
			UrlUtils.reportLoadStart(getContext(), dspConfigInfoEntity, this.groupType, this.groupId);
			// 展示广告
			adLoader.requestAd(loadDelayTime, loadTimeoutTime,
					dspConfigInfoEntity, new AdLoadListener() {
						@Override
						public void onLoaded(ZZAdEntity adEntity) {
							// 广告不存在上报
							if (adEntity == null) {
								Logger.warn(
										"DSP",
										"<广告展示>加载DSP["
												+ dspConfigInfoEntity.getDspId()
												+ "]对应广告信息完成, 返回的广告信息对象为空!");
								// 广告请求失败上报
								UrlUtils.reportLoadFailed(getContext(), adEntity,
										dspConfigInfoEntity);
								return;
							}
							adEntity.setGroupType(DspAdManager.this.groupType);
							adEntity.setGroupId(DspAdManager.this.groupId);
							// 广告请求上报
							UrlUtils.reportAdLoaded(getContext(), adEntity);
							if (DspAdManager.this.showKey <= 0
									|| DspAdManager.this.showKeys == null
									|| !DspAdManager.this.showKeys.contains(key)) {
								Logger.warn(
										"DSP",
										"<广告展示>此次广告展示已经处理完成, 终止加载DspId["
												+ dspConfigInfoEntity.getDspId()
												+ "]广告数据完成之后流程!");
								adEntity.setIsStopResDownload(true);
								// 广告请求失败上报
								UrlUtils.reportLoadFailed(getContext(), adEntity,
										dspConfigInfoEntity);
								return;
							}
							else if (!adEntity.isValidAd(context)) {
								// 停止下载
								adEntity.setIsStopResDownload(true);
								Logger.warn(
										"DSP",
										"<广告展示>加载DSP["
												+ adEntity.getDspId()
												+ "]对应广告信息完成, 广告信息无效, 停止资源加载!");
								// 广告请求失败上报
								UrlUtils.reportLoadFailed(getContext(), adEntity,
										dspConfigInfoEntity);
								return;
							}
							Logger.info(
									"DSP",
									"<广告展示>加载DSP["
											+ adEntity.getDspId()
											+ ", " + key + ", " + showKeys
											+ "]对应广告信息完成, 请求Key["
											+ DspAdManager.this.showKey + "].");
							// 存放特殊的资源信息
							List<ZZAdEntity> tmpList = pendingEntities
									.get(String.valueOf(DspAdManager.this.showKey));
							if (tmpList == null) {
								tmpList = new ArrayList<ZZAdEntity>();
							}
							tmpList.add(adEntity);
							// 设置列表
							pendingEntities
									.put(String.valueOf(DspAdManager.this.showKey),
											tmpList);
						}

						@Override
						public void onResourceLoaded(
								ZZAdEntity adEntity) {
							// 广告资源加载完成
							reportDspEvent(adEntity);
							if (DspAdManager.this.showKey <= 0
									|| DspAdManager.this.showKeys == null
									|| !DspAdManager.this.showKeys.contains(key)) {
								Logger.warn(
										"DSP",
										"<广告展示>此次广告展示处理完成, 终止该次["
												+ String.valueOf(key)
												+ "]DspId["
												+ dspConfigInfoEntity
														.getDspId()
												+ "]广告资源加载完成之后流程!");
								// 广告请求失败上报
								UrlUtils.reportLoadFailed(getContext(), adEntity,
										dspConfigInfoEntity);
								return;
							}
							if (adEntity == null
									|| !adEntity.isValidAd(context)) {
								Logger.warn(
										"DSP",
										"<广告展示>加载DSP["
												+ (adEntity != null ? adEntity.getDspId() : "null")
												+ "]对应广告资源完成, 返回的广告信息对象["
												+ adEntity + "]为空或广告无效!");
								// 广告请求失败上报
								UrlUtils.reportLoadFailed(getContext(), adEntity,
										dspConfigInfoEntity);
								return;
							}
							Logger.info(
									"DSP",
									"<广告展示>加载DSP["
											+ adEntity.getDspId()
											+ ", "
											+ key
											+ ", "
											+ showKeys
											+ "]对应广告资源完成, 准备展示广告, 请求Key["
											+ DspAdManager.this.showKey + "].");
							final String tmpKey = String.valueOf(DspAdManager.this.showKey);
							DspAdManager.this.showKey = 0;
							List<ZZAdEntity> tmpList = pendingEntities
									.get(tmpKey);
							pendingEntities
									.remove(tmpKey);
							if (tmpList != null && !tmpList.isEmpty()) {
								for (ZZAdEntity tmpAdEntity : tmpList) {
									if (tmpAdEntity == null
											|| tmpAdEntity == adEntity) {
										continue;
									}
									Logger.debug(
											"DSP",
											"<广告展示>加载DSP["
													+ adEntity.getDspId()
													+ "]对应广告资源完成, 停止其它Dsp广告资源加载, 广告信息::->"
													+ tmpAdEntity.toString());
									// 回收广告资源
									tmpAdEntity.recycle();
								}
								// 清空列表
								tmpList.clear();
							}
							adEntity.setGroupType(DspAdManager.this.groupType);
							adEntity.setGroupId(DspAdManager.this.groupId);
							// 显示广告
							showLoadedAd(key, adEntity, adViewGroup);
						}

						// 加载广告信息异常
						@Override
						public void onError(int errorCode) {
							Logger.info(
									"DSP",
									"<广告展示>加载DSP["
											+ dspConfigInfoEntity.getDspId()
											+ "]广告加载异常, 终止广告.");
						}
					});
		}
	}

	/**
	 * 按Dsp类型上报
	 * 
	 * @param adEntity
	 *            广告信息
	 */
	private void reportDspEvent(final ZZAdEntity adEntity) {
		if (adEntity == null) {
			return;
		}
		switch (adEntity.getDspType()) {
		case 1:
			DisplayReporter.getInstance(context).reportImpression();
			break;
		case 2:
			DisplayReporter.getInstance(context).reportClose();
			break;
		case 3:
			DisplayReporter.getInstance(context).reportClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 释放资源等操作
	 */
	public void release() {
		Logger.info("DSP", "<回收>调用DspAdManager类资源回收方法.");
		// 注销广播
		this.unregisterReceivers();
	}

	/**
	 * 广告加载回调接口
	 */
	public static interface AdLoadListener {
		/**
		 * 加载广告信息成功
		 * 
		 * @param adEntity
		 *            广告信息
		 */
		public void onLoaded(ZZAdEntity adEntity);

		/**
		 * 广告资源下载完成
		 * 
		 * @param adEntity
		 *            广告信息
		 */
		public void onResourceLoaded(ZZAdEntity adEntity);

		/**
		 * 广告加载出错
		 * 
		 * @param errorCode
		 *            错误代码
		 */
		public void onError(int errorCode);
	}
}
