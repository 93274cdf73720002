/*
 * Uploads stored ad statistics to the offline-stat endpoint, no more often than the five-minute
 * interval allows. uploadStatistics checks the interval and the network, saves the new timestamp,
 * and then starts a background task. That task first sends batches left over from failed attempts,
 * then reads stored records 100 at a time. buildUploadBody turns each batch into a JSON body of
 * device fields plus per-ad counts, and postData sends it. A batch is deleted and confirmed by
 * batch number only when the reply reads as success.
 */
package com.zz.sdk.core.common.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.AdConstants;
import com.zz.sdk.core.common.database.dao.StatDatabase;
import com.zz.sdk.core.common.db.model.StatItem;
import com.zz.sdk.core.common.db.model.StatRecord;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.net.DeviceInfo;
import com.zz.sdk.core.common.net.HttpHelper;
import com.zz.sdk.core.common.preference.PreferenceStore;
import com.zz.sdk.core.common.report.StatConfirmSender;
import com.zz.sdk.framework.task.TaskExecutor;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;
import com.zz.sdk.framework.util.NetworkUtils;
import com.zz.sdk.framework.util.PayloadUtils;
import com.zz.sdk.framework.util.TimeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告统计信息上传
 */
public class DspStatUploader {

	/** 统计信息上传的时间间隔 */
	private final static long STAT_UPLOAD_INTERVAL = 5L*60L*1000L;
	/** LOG文件上传的时间间隔 */
	private final static long LOG_UPLOAD_INTERVAL = 60L*60L*1000;
	/** 广告信息上传的时间间隔 */
	private final static long AD_UPLOAD_INTERVAL = 30L*60L*1000L;
	/**
	 * Volatile so the double-checked locking in getInstance cannot hand out a partly constructed
	 * instance.
	 */
	private static volatile DspStatUploader instance = null;

	/**
	 * In-memory copy of the last statistics upload time in milliseconds; a value of 0 or less
	 * makes isStatUploadDue read it from preferences first.
	 */
	private long lastStatUploadTime = 0L;
	private long lastLogUploadTime = 0L;
	private long lastAdInfoUploadTime = 0L;
	private long lastUploadTime = 0L;

	private DspStatUploader(){}

	/**
	 * Double-checked lazy creation: the unlocked check skips locking after the first call, and the
	 * check inside the lock stops two threads that both saw null from creating two instances.
	 */
	public static DspStatUploader getInstance(){
		if(instance == null){
			synchronized (DspStatUploader.class){
				if(instance == null){
						instance = new DspStatUploader();
					}
			}
		}
		return instance;
	}


	/***
	 * 上传统计信息
	 */
	public synchronized void uploadStatistics() {
		// Returns without changing the timestamp when the interval has not passed or there is no
		// network, so a later call tries again.
		if(!isStatUploadDue() || !NetworkUtils.isNetworkAvailable(getContext())){
			return;
		}

		// The method is synchronized, so the due check and this stamp happen together. The stamp
		// is taken and saved before the background work starts, so calls in the next five minutes
		// return early even if this upload fails. Saving it in preferences lets the interval hold
		// across process restarts.
		lastStatUploadTime = System.currentTimeMillis();
		PreferenceStore.getInstance().putLong("last_upload_statistics_time", lastStatUploadTime);

		StatDatabase.getInstance();
		TaskExecutor.runSerial(new Runnable() {
			@Override
			public void run() {
				//先上传之前失败的统计数据
				Map<String, List<StatRecord>> records = StatDatabase.getInstance().queryFailedRecords();
				// Batches from failed attempts go first; uploadBatches deletes a batch only on a
				// success reply, so failed batches stay stored for a later round.
				uploadBatches(records, "上次上传失败的");
				Logger.debug("DSP_UPLOAD", "<DSP上传>上传上次上传失败的统计数据结束.");

				List<StatRecord> currentRecords = null;
				do {
					// Fetches up to 100 records grouped by batch number; an empty or null result
					// ends the loop.
					records = StatDatabase.getInstance().queryRecords(100);
					uploadBatches(records, "");

					if (records == null || records.isEmpty()) {
						//没数据可上传退出
						break;
					}

					// 如果还有满批次数据继续上传
					Iterator<Map.Entry<String, List<StatRecord>>> entryIterator = records.entrySet().iterator();
					// Only the first entry is checked: a batch of exactly 100 means the loop
					// fetches again. For example, sizes 100 then 37 give two rounds, and the log
					// then reports 37.
					if (entryIterator.hasNext()) {
						Map.Entry<String, List<StatRecord>> entry = entryIterator.next();
						if (entry != null) {
							currentRecords = entry.getValue();
						} else {
							currentRecords = null;
						}
					}
				} while (currentRecords != null && currentRecords.size() == 100);

				Logger.debug("DSP_UPLOAD", new StringBuilder().append("<DSP上传>上传统计数据结束, 最后一次上传统计数据条数:["). append(currentRecords != null ? currentRecords.size() : "-1"). append("].").toString());

				if (currentRecords != null){
					currentRecords.clear();
				}
			}
		});
	}

	/***
	 * 上传数据
	 */
	private void uploadBatches(Map<String, List<StatRecord>> records, String prefix){
		// A null or empty map sends nothing.
		if(records == null || records.isEmpty()){
			return;
		}

		Iterator<Map.Entry<String, List<StatRecord>>> iter = records.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<StatRecord>> entry = iter.next();
			if (entry == null) {
				continue;
			}

			// 上传
			String batchNo = entry.getKey();

			// The batch number is also written into the body as adCountSeq, the same key later
			// used to delete the rows and confirm the batch.
			String originalUploadText = JsonUtils.toJsonString(buildUploadBody(batchNo, entry.getValue()));

			String uploadUrl = DeviceInfo.buildUrl(AdConstants.DSP_OFFLINE_STAT_PATH);
			// A null or empty reply from postData counts as a failure: the batch stays in the
			// database and the loop moves on to the next batch.
			String ret = postData(getContext(), uploadUrl, originalUploadText);

			Logger.verbose("DSP_STATISTICS", new StringBuilder().append("<DSP上传>通过链接[").append(uploadUrl).append("]上传").append(prefix).append("统计数据"). append(TextUtils.isEmpty(ret) ? "失败" : "成功").
					append(", 上传批次号[").append(batchNo).append("], 响应结果:[").append(ret).append("], 上传的数据::->").append(originalUploadText).toString());

			// 上传成功删除数据库
			if (TextUtils.isEmpty(ret)) {
				continue;
			}

			try {
				// 状态码解析
				String status = ret;
				// A bare "200" reply is accepted as it is. Any other reply is parsed as JSON, and
				// its status field replaces the raw text when present. For example,
				// {"status":"ok"} becomes "ok" and succeeds. A non-JSON reply such as "error"
				// fails to parse, keeps its raw text and is logged as a failure below.
				if(!"200".equals(status)) {
					try {
						JSONObject jsonResponse = new JSONObject(ret);
						if (jsonResponse.has("status")) {
							status = JsonUtils.toStringValue(JsonUtils.getValue(jsonResponse, "status"));
						}
					} catch (Throwable e) {
						Logger.verbose("DSP_STATISTICS", "<DSP上传>采用JSON方式解析上传" + prefix + "统计数据响应信息异常, 响应数据:" + ret, e);
					}
				}

				if(!"ok".equals(status) && !"200".equals(status)){
					Logger.warn("DSP", "<DSP上传>上传" + prefix + "统计数据失败, 数据批次号[" + batchNo + "], 失败原因:" + ret + ".");
				} else{
					// Only a status of "ok" or "200" deletes the batch rows and sends the
					// confirmation; the confirmation goes out whether or not the delete reports
					// success.
					boolean success = StatDatabase.getInstance().deleteByBatchNo(batchNo);
					Logger.info("DSP_STATISTICS", "<DSP上传>上传" + prefix + "统计数据成功, 通过批次号[" + batchNo + "]删除DB数据"+ (success ? "成功" : "失败") + ".");
					//回调上传成功(上传批次号)
					StatConfirmSender.send(getContext(), AdConstants.OFFLINE_STAT_CONFIRM_PATH, batchNo);
				}
			}catch (Throwable e){
				// Any error while handling the reply is logged and the batch stays stored, so one
				// bad reply does not stop the remaining batches.
				Logger.error("DSP", "<DSP上传>解析上传" + prefix + "统计数据响应数据异常, 响应数据:" + ret, e);
			}
		}
	}

	/**
	 * 上传参数等数据
	 */
	public static String postData(Context context, String url, String data){
		// Returns null without any request when the context is missing or the url or data is
		// empty; uploadBatches treats null as a failed upload.
		if(context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(data)){
			Logger.debug("DSP_UPLOAD", new StringBuilder().append("<DSP上传>上传数据失败, 上传的Context[").append(context).append("]或Url[").append(url)
					.append("]或数据[").append(data).append("]为空.").toString());
			return null;
		}

		try{
			Map<String, String> formParams = new HashMap<String, String>();
			// The checksum is computed from the raw text, not from the encoded value sent in the
			// data field.
			formParams.put("data", PayloadUtils.encode(data));
			formParams.put("checkSum", String.valueOf(PayloadUtils.checkSum(data)));
			return HttpHelper.requestSync(context, null, url, 1, formParams, true);
		} catch (Throwable e){
			Logger.verbose("DSP_UPLOAD", "<DSP上传>上传数据失败, 处理上传业务时异常, 上传的Url["+ url +"], 数据[16842798].", e);
		}

		return null;
	}

	/** 判断状态信息是否到达上传时间 */
	private boolean isStatUploadDue(){
		// On first use (a value of 0 or less) the time is read from preferences, so an interval
		// started before a restart still counts.
		if(lastStatUploadTime <= 0){
			lastStatUploadTime = PreferenceStore.getInstance().getLong("last_upload_statistics_time", 0L);
		}
		// Due once STAT_UPLOAD_INTERVAL, five minutes, has passed since the stored time, as judged
		// by TimeUtils.isTimeElapsed.
		if(TimeUtils.isTimeElapsed(lastStatUploadTime, STAT_UPLOAD_INTERVAL)){
			return true;
		}
		return false;
	}

	/** 判断日志信息是否到达上传时间 */
	private boolean isLogUploadDue(){
		if(lastLogUploadTime <= 0){
			lastLogUploadTime = PreferenceStore.getInstance().getLong("last_upload_log_time", 0L);
		}
		if(TimeUtils.isTimeElapsed(lastLogUploadTime, LOG_UPLOAD_INTERVAL)){
			return true;
		}
		return false;
	}

	/** 判断广告信息是否到达上传时间 */
	private boolean isAdInfoUploadDue(){
		if(lastAdInfoUploadTime <= 0){
			lastAdInfoUploadTime = PreferenceStore.getInstance().getLong("last_upload_ad_info_time", 0L);
		}
		if(TimeUtils.isTimeElapsed(lastAdInfoUploadTime, AD_UPLOAD_INTERVAL)){
			return true;
		}
		return false;
	}


	/**
	 * 构建统计数据的上传参数
	 */
	private JSONObject buildUploadBody(String batchNo, List<StatRecord> records) {
		// Returns null for a null or empty batch, and also when building the body throws outside
		// the per-record handling.
		if (records == null || records.isEmpty()) {
			return null;
		}
		try {
			JSONObject body = new JSONObject();
			body.put("channelId", DeviceInfo.getSecretKey(getContext()));
			body.put("subChannelId", DeviceInfo.getAppId(getContext()));
			body.put("mid", DeviceInfo.getDeviceId(getContext()));
			body.put("appid", DeviceInfo.getAppKey(getContext()));
			body.put("imei", DeviceInfo.getImei(getContext()));
			body.put("imsi", DeviceInfo.getSubscriberId(getContext()));
			body.put("network", DeviceInfo.getNetworkType(getContext()));
			body.put("cardType", DeviceInfo.getOperatorType(getContext()));
			body.put("simOp", DeviceInfo.getOperatorName(getContext()));
			body.put("geoStr", DeviceInfo.getExtraInfo());

			JSONObject adCounts = new JSONObject();
			JSONArray adCountList = new JSONArray();
			JSONObject adCount = null;
			ZZAdEntity adEntity = null;
			for (StatRecord record : records) {
				// Records with no ad info are left out of adCountList.
				if (record == null || TextUtils.isEmpty(record.getAdInfo())) {
					continue;
				}
				// Reset on each pass so a record that fails before its object is created cannot
				// add the previous record's counts again.
				adCount = null;
				// 创建JSONObject对象
				try {
					// The stored ad info is JSON text; if it yields no entity, the record is
					// skipped.
					adEntity = ZZAdEntity.parseJsonObjectForDB(new JSONObject(record.getAdInfo()));
					//该条数据解析出错不添加到上传列表
					if(adEntity == null){
						continue;
					}
					adCount = new JSONObject();
					adCount.put("adId", adEntity.getAdId());
					adCount.put("adName", adEntity.getTitle());
					adCount.put("pkgName", adEntity.getPackageName());
					adCount.put("configid", adEntity.getConfigId());
					adCount.put("subdspid", adEntity.getSubDspId());
					adCount.put("subDspAppid", adEntity.getSubDspAppId());
					adCount.put("dsptype", adEntity.getDspType());
					// Maps the action type to a catalog value. Types 3 or 4 give 2, any other
					// positive type gives 1, and 0 or below gives -1. For example, 4 gives 2, 1
					// gives 1 and 0 gives -1.
					adCount.put("dspcatalog", adEntity.getActionType() > 0 ? (adEntity.getActionType() == 3 || adEntity.getActionType() == 4 ? 2 : 1) : -1);
					adCount.put("adType", adEntity.getGroupType());
					adCount.put("adGroupId", adEntity.getGroupId());
					try {
						// 尝试重新转换统计数据，失败再用原来的方式
						adCount.put("statNodes", new JSONArray(record.getStatNodes()));
					} catch (Throwable e) {
						Logger.exception(e);
						adCount.put("statNodes", record.getStatNodes());
					}
				} catch (Exception e) {
					// A failing record is logged and the loop goes on, so one bad record does not
					// abort the whole batch.
					Logger.verbose("DSP_UPLOAD", "<DSP上传>统计数据添加到上传列表失败, 统计数据信息::->" + (adEntity != null ? adEntity.toString() : "null"), e);
				}

				if (adCount != null) {
					adCountList.put(adCount);
				}
			}

			// The list may be empty if every record was skipped; the body is still built and
			// returned.
			adCounts.put("adCountList", adCountList);
			adCounts.put("adCountSeq", batchNo);
			body.put("adCounts", adCounts);

			body.put("version", AdConstants.SDK_VERSION);
			body.put("versionDate", AdConstants.SDK_BUILD_DATE);

			return body;
		} catch (Exception e) {
			Logger.verbose("DSP_UPLOAD", "<DSP上传>上传统计数据失败, 创建请求参数异常.", e);
		}

		return null;
	}

	private Context getContext(){
		// The context comes from the DspAdManager singleton; if it is null, postData refuses to
		// send.
		return DspAdManager.getInstance().getContext();
	}

	private JSONObject buildItemsJson(List<StatItem> allItems) {
		return null;
	}
	
}
