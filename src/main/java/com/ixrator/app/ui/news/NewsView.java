/*
 * Builds a paged news list page that puts ad views into every fifth row. createView inflates the
 * layout, adds a list that loads more at the bottom, and schedules the first fetch through
 * fetchHandler. requestNews runs the HTTP call on TaskExecutor, parses one page into pendingNews,
 * grows the per-row lists adLoaded and adTypes in step, and posts to renderHandler; showNews then
 * appends the page to newsItems and creates or refreshes NewsAdapter. The adapter binds one of
 * four row layouts by picType and asks an ad loader to fill a row's ad container; loaded ad views
 * are kept in adViews by position and put back whenever a recycled row is bound again. Paging
 * state (pageIndex plus the last id, pubtime and weight) carries from each response into the next
 * request, and canLoadMore gates the scroll-triggered fetch.
 */
package com.ixrator.app.ui.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.core.AdManager;
import com.androidquery.AQuery;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ads.display.AdLog;
import com.dbs.widget.library.PullToRefreshBase;
import com.dbs.widget.library.PullToRefreshListView;
import com.ixrator.app.ui.activity.NewDetialActivity;
import com.ixrator.app.ui.activity.SplashScreenActivity;
import com.ixrator.app.ui.view.RoundRecImageView;
import com.squareup.picasso.Picasso;
import com.zz.sdk.core.AdSdk;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.net.HttpHelper;
import com.zz.sdk.core.common.util.UrlUtils;
import com.zz.sdk.framework.task.TaskExecutor;
import com.zz.sdk.framework.util.DimensionUtils;
import com.zz.sdk.framework.util.DisplayUtils;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;
import com.zzdm.ad.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:新闻列表动态页面
 */

public class NewsView {

    private static final String appId = "YOUR_APP_ID";
    private static final String placementId = "YOUR_PLACEMENT_ID";
    public static boolean adsEnabled = false;
    /**
     * Base of every list request; requestNews appends the query string built from the paging
     * fields below each time it runs.
     */
    public static final String listUrl = "http://news.example/front/list";
    public static final String listUrlAlt = "http://news.example/front/list";
    public static final String testListUrl = "http://192.168.0.243:9988/front/list";
    public static final String detailUrl = "http://news.example/detail/detailInfo";
    /**
     * Set in createView and used for inflating, image loading and receiver registration; the
     * detail-page click and loadZzAd also cast it to Activity, so those paths need createView to
     * be given an Activity.
     */
    Context context;
    View rootView;

    private PullToRefreshListView listView;
    private LinearLayout loadingLayout;
    private RelativeLayout rootLayout;
    private NewsAdapter adapter;
    /**
     * The adapter keeps this same list object as its items, so showNews only has to addAll and
     * call notifyDataSetChanged for new rows to appear.
     */
    private List<NewsItem> newsItems;
    /**
     * Starts at 1 and is sent as num; showNews treats 1 as the first page, which builds the
     * adapter, and increments it after every rendered page, so the second request sends num=2.
     */
    private int pageIndex = 1;
    /**
     * lastId, lastPubTime and lastWeight form the cursor: they are copied from the last item of
     * each parsed page and sent with the next request, starting from 0, 0 and 1.
     */
    private int lastId = 0;
    private long lastPubTime = 0;
    private int lastWeight = 1;
    /**
     * Read by the last-item listener on the UI thread and reset by showNews and by the request
     * callbacks; volatile makes a write from one thread visible to the others.
     */
    volatile boolean canLoadMore = true;
    /**
     * Holds only the latest page: cleared at the start of each successful parse, filled item by
     * item, then appended to newsItems by showNews.
     */
    List<NewsItem> pendingNews = new ArrayList<>();

    /**
     * A Handler made without a Looper argument is bound to the thread that builds this object. Any
     * message, whatever its what or delay, starts requestNews; it is posted 3000 ms after
     * createView for the first page and 1000 ms after the last item becomes visible for later
     * pages.
     */
    Handler fetchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // canLoadMore is set back once the response is shown or has failed, so the end of
            // the list asks for the next page only once.
            requestNews();
        };
    };

    /**
     * Moves rendering out of the HTTP callback onto this handler's thread, so the list view and
     * adapter are only touched there.
     */
    Handler renderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showNews();
        }
    };

    //广告来源轮播索引
    int adSourceIndex = 2;
    /**
     * One Boolean per news row, appended in requestNews in the same order as pendingNews, so index
     * i belongs to list position i. The ad loaders set it to true before or when requesting, so a
     * row is not requested twice; some failure paths put it back to false. Wrapped as synchronized
     * because it is written in the request callback and read in getView.
     */
    List<Boolean> adLoaded = Collections.synchronizedList(new ArrayList<Boolean>());
    /**
     * One entry per news row in list order: -1 for a plain row, or 0 to 3 for the ad source picked
     * by the rotation in requestNews.
     */
    List<Integer> adTypes = Collections.synchronizedList(new ArrayList<Integer>());

    //广播接收器 接受通知更新 新闻列表界面
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the first page has built the adapter are ignored;
            // afterwards the list takes focus and every visible row is rebound from the data
            // already held, with no new fetch.
            if (adapter != null && listView != null) {
                listView.setFocusable(true);
                listView.setFocusableInTouchMode(true);
                listView.requestFocus();
                listView.requestFocusFromTouch();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 加载新闻动态activity
     *
     * @param ctx 当前Activity/Context
     * @return 新闻动态View
     */
    public View createView(Context ctx) {
        // TaskExecutor is initialised here before requestNews hands its work to
        // TaskExecutor.execute.
        TaskExecutor.init();
        this.context = ctx;
        // Inflated with no parent, so the view is only placed in a window by whoever adds the
        // returned rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_news, null);
        rootLayout = rootView.findViewById(R.id.rl_new_root);
        // Builds and adds the list before newsItems exists; that is harmless because the adapter
        // is only created in showNews.
        initListView();
        this.newsItems = new ArrayList<>();
        // The refresh receiver lives while the page is in a window: the activity's end, or a
        // new page in its place, unregisters it.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Each attach registers again, so registration and the unregister on detach must
                // stay paired.
                registerRefreshReceiver();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Must go through the application context, the same one registerRefreshReceiver
                // used, or the receiver would not be found.
                context.getApplicationContext().unregisterReceiver(refreshReceiver);
            }
        });
        // Only the first page is started here; later pages are started by the last-item listener
        // set in initListView.
        fetchHandler.sendEmptyMessageDelayed(0, 3000);
        return rootView;
    }

    /**
     * Creates the PullToRefreshListView in code, tunes its inner ListView and adds it to
     * rootLayout; pull-to-refresh is off, so new data comes only from the bottom-of-list trigger.
     */
    void initListView() {
        loadingLayout = rootView.findViewById(R.id.ll_loading);
        // 初始化界面
        listView = new PullToRefreshListView(context);    //列表页面
        final ListView actualListView = listView.getRefreshableView();
        actualListView.setCacheColorHint(Color.parseColor("#00000000")); //滑动时，列表背景色
        // Five times the default scroll friction makes a fling stop sooner.
        actualListView.setFriction(ViewConfiguration.getScrollFriction() * 5);    //拉力
        actualListView.setDividerHeight(0); //分割线高度
        // A failure to set the transparent selector is only logged; the list still works with the
        // default selector.
        try {
            //去掉选中框
            actualListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            AdLog.log(""+e.getMessage());
        }

        // Both dimensions are MATCH_PARENT, so the list fills rootLayout.
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)));
        //关闭下拉刷新
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        //滑动到底部时加载更多
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
            @Override
            public void onLastItemVisible() {
                // Clearing the flag before posting means any further last-item events during the
                // 1000 ms delay and the request that follows are dropped until a callback or
                // showNews sets it back.
                if(canLoadMore){
                    canLoadMore = false;
                    fetchHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } });
        rootLayout.addView(this.listView);
    }

    /**
     * Runs on renderHandler's thread after a page is parsed. The first page builds the adapter
     * over newsItems, sets it on the list, hides the loading layout and shows the root; later
     * pages only append and notify.
     */
    void showNews(){
        if(pageIndex == 1){
            newsItems.addAll(pendingNews);
            AdLog.log(getClass().getSimpleName()+"===>>>"+ "新闻数据开始加载 初始化 ListView   newsIndex="+pageIndex);
            adapter = new NewsAdapter(newsItems);
            listView.setAdapter(adapter);
            loadingLayout.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            newsItems.addAll(pendingNews);
            adapter.notifyDataSetChanged();
        }
        // Advanced only after a page is rendered, so a failed request repeats the same num on the
        // next try.
        pageIndex++;
        // Opens the next scroll-triggered fetch.
        canLoadMore = true;
    }

    /***
     *
     *  1  获取  新闻列表数据
     *  2  联网更新数据完后  调用renderHandler 显示新闻
     */
    public void requestNews() {
        AdLog.log(" getNews() --->>> "+ "获取新闻列表");
        // The request is built and sent on TaskExecutor, off the calling thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the paging fields as they are when the task runs; the first request sends
                // pubtime=0, weight=1, num=1 and lastId=0. The other parameters are fixed values.
                String url = listUrl + "?" +
                        "labelId=36" +
                        "&pubtime="+lastPubTime +
                        "&weight="+lastWeight +
                        "&columnId=106" +
                        "&domain=208" +
                        "&num="+pageIndex +
                        "&lastId="+lastId;

                HttpHelper.requestWithParams(context, null, url, null, false, new HttpHelper.HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The callback result is cast to JSONObject; a null result skips parsing,
                        // and nothing is rendered.
                        JSONObject res = (JSONObject) result;
                        if(res != null){
                            pendingNews.clear();
                            try{
                                // optJSONArray returns null when there is no news array, so the
                                // length call below throws and the catch resets canLoadMore
                                // without rendering.
                                JSONArray newsArr = res.optJSONArray("news");
                                for(int i = 0; i < newsArr.length(); i++){
                                    JSONObject item = newsArr.getJSONObject(i);
                                    if(item != null){
                                        NewsItem newsItem = new NewsItem();
                                        // opt getters return 0 or an empty string for missing
                                        // keys, so a sparse item still becomes a NewsItem.
                                        newsItem.id = item.optInt("id");
                                        newsItem.picType = item.optInt("litpictype");
                                        newsItem.picUrl = item.optString("litpic");
                                        newsItem.title = item.optString("title");
                                        newsItem.pubTime = item.optLong("pubtime");
                                        newsItem.tag = item.optInt("tag");
                                        newsItem.weight = item.optInt("weight");
                                        newsItem.clicks1 = item.optInt("click1");
                                        newsItem.clicks2 = item.optInt("click2");
                                        newsItem.detailPath = item.optString("detailPath");
                                        pendingNews.add(newsItem);
                                        // adTypes grows across every page, so its last index is
                                        // the item's position in the whole list, not its index
                                        // within the page: a first page of 10 gives positions 0 to
                                        // 9 and the next page starts at 10.
                                        adTypes.add(-1);
                                        int currentPosition = adTypes.size() -1;
                                        // Positions 5, 10, 15 and so on get an ad source. Starting
                                        // from adSourceIndex 2 the rotation goes 2, 3, 1, 0 and
                                        // back to 2, so positions 5, 10, 15, 20 and 25 get 2, 3,
                                        // 1, 0 and 2.
                                        if(currentPosition != 0 && currentPosition%5 == 0){
                                            switch (adSourceIndex){
                                                case 0:
                                                    AdLog.log("CJSF:IAD");
                                                    adTypes.set(currentPosition, 0);
                                                    adSourceIndex = 2;
                                                    break;
                                                case 1:
                                                    AdLog.log("CJSF:百度");
                                                    adTypes.set(currentPosition, 1);
                                                    adSourceIndex = 0;
                                                    break;
                                                case 2:
                                                    AdLog.log("CJSF:穿山甲");
                                                    adTypes.set(currentPosition, 2);
                                                    adSourceIndex = 3;
                                                    break;
                                                case 3:
                                                    AdLog.log("CJSF:广点通");
                                                    adTypes.set(currentPosition, 3);
                                                    adSourceIndex = 1;
                                                    break;
                                            }
                                        }
                                        // Appended for every item, with or without an ad slot, so
                                        // adLoaded stays the same length as adTypes and newsItems.
                                        adLoaded.add(false);
                                        // The last item of the page becomes the cursor for the
                                        // next request.
                                        if(i == newsArr.length() - 1){
                                            lastId = newsItem.id;
                                            lastPubTime = newsItem.pubTime;
                                            lastWeight = newsItem.weight;
                                        }
                                    }
                                }
                                AdLog.log("请求新闻数据"+"成功....");
                                // Rendering is posted only after the whole page has parsed.
                                renderHandler.sendEmptyMessage(0);
                            } catch(Exception e){
                                AdLog.log(e.getMessage());
                                canLoadMore = true;
                            }
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        canLoadMore = true;
                    }

                    @Override
                    public void onError(String error) {
                        canLoadMore = true;
                    }
                });
            }
        });
    }

    /**
     *   每个Item的三个布局显示的逻辑 的主要方法
     */
    class NewsAdapter extends BaseAdapter {
        /**
         * The same list object as newsItems; see showNews.
         */
        List<NewsItem> items;
        /**
         * Every ad view loaded so far, each tagged with its row position; rows are recycled, so
         * bindItem uses this list to put the right ad back into whichever row view now shows that
         * position.
         */
        List<AdEntry> adViews = new ArrayList<>();
        private String packageName;
        LayoutInflater inflater;
        /**
         * Replaced on every loadTouTiaoAd call.
         */
        TTAdNative ttAdNative;
        /**
         * Counts successful loads in loadZzAd and is only logged.
         */
        int adRequestCount = 0;
        boolean adLoading = false;
        /**
         * Coordinates of the latest touch gesture on a tracked ad view, keyed by the constants
         * below; created on the first down, cleared at each later down and passed to the click
         * report.
         */
        private Map<String,Integer> touchPositions = null;
        /**
         * Flipped on every loadTouTiaoAd call, so requests alternate between the self-rendered and
         * the template ad.
         */
        boolean feedMode = false;

        /**
         * Pairs a row position with the layout wrapping that row's ad view. The source constants
         * have the same values, 0 to 3, as the codes stored in adTypes.
         */
        class AdEntry{
            public static final int SOURCE_TYPE_A = 0;
            public static final int SOURCE_TYPE_B = 1;
            public static final int SOURCE_TYPE_C = 2;
            public static final int SOURCE_TYPE_D = 3;

            public int position;
            public RelativeLayout adView;

            public AdEntry(int position, RelativeLayout adView){
                this.position = position;
                this.adView = adView;
            }
        }

        /**
         * Map keys for the down and up points, absolute (raw screen) and relative (to the tracked
         * view).
         */
        public static final String downAbsXKey = "DX_A";
        public static final String downAbsYKey = "DY_A";
        public static final String downRelXKey = "DX_R";
        public static final String downRelYKey = "DY_R";
        public static final String upAbsXKey = "UX_A";
        public static final String upAbsYKey = "UY_A";
        public static final String upRelXKey = "UX_R";
        public static final String upRelYKey = "UY_R";

        /**
         * 构造方法,完成相关初始化
         *
         */
        public NewsAdapter(List<NewsItem> items) {
            this.items = items;
            packageName = context.getPackageName();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One count per news item; ads add no rows of their own and show inside a row's
            // adContainer.
            return items.size();
        }

        /*
         *  界面布局，设置显示，填值
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its ViewHolder as its tag, set in createItemView, so
            // the lookups run once per inflated row.
            ViewHolder holder = null;
            View rowView = convertView;
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = createItemView(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            try {
                // Binding runs first because it resets the ad container of a recycled row before
                // any new ad is requested into it.
                bindItem(holder, position);
                AdLog.log("当前位置:" + position);
                // 每隔 5 条插入一条广告
                if(position != 0 && position % 5 == 0 && !adLoaded.get(position)){
                    // Every ad row here goes through loadGdtAd, which sets the position's flag
                    // first, so later binds of the same row skip the request.
                    loadGdtAd(holder.adContainer, position);
                }
            } catch (Exception e){
                AdLog.log(""+e.getMessage());
            }
            return rowView;
        }

        /**
         * Inflates one row layout holding the parts of all four item types plus an ad container;
         * bindItem picks which parts to show.
         */
        public View createItemView(ViewHolder holder){
            View itemView = LayoutInflater.from(context).inflate(com.aizhuan.xiaoshuo.yuedu.R.layout.item_new_sone, null);
            holder.rightImage = itemView.findViewById(com.aizhuan.xiaoshuo.yuedu.R.id.img_right);
            holder.imageOne = itemView.findViewById(com.aizhuan.xiaoshuo.yuedu.R.id.img_one);
            holder.imageTwo = itemView.findViewById(com.aizhuan.xiaoshuo.yuedu.R.id.img_two);
            holder.imageThree = itemView.findViewById(com.aizhuan.xiaoshuo.yuedu.R.id.img_three);
            holder.threeImageLayout = itemView.findViewById(com.aizhuan.xiaoshuo.yuedu.R.id.ll_threeImg);
            holder.oneImageLayout= itemView.findViewById(com.aizhuan.xiaoshuo.yuedu.R.id.ll_oneImg);
            holder.bigImage = itemView.findViewById(com.aizhuan.xiaoshuo.yuedu.R.id.img_big);
            holder.imageContainer = itemView.findViewById(com.aizhuan.xiaoshuo.yuedu.R.id.ll_img_container);
            holder.titleView = itemView.findViewById(com.aizhuan.xiaoshuo.yuedu.R.id.txt_msg);
            holder.adContainer = itemView.findViewById(com.aizhuan.xiaoshuo.yuedu.R.id.ad_view);
            // The holder is kept as the tag so getView can reuse it when the row is recycled.
            itemView.setTag(holder);
            return itemView;
        }

        /**
         * Sets the ad area and click handling, then shows the parts that fit the item's picType. A
         * row whose flag is true but whose ad has not arrived yet shows an empty, visible
         * container.
         */
        public void bindItem(ViewHolder holder, int position){
            if (!adLoaded.get(position)) {
                holder.adContainer.setVisibility(View.GONE);
            } else {
                holder.adContainer.setVisibility(View.VISIBLE);
                // Clears any ad a recycled row showed for its earlier position before adding this
                // position's entries.
                holder.adContainer.removeAllViews();
                for (AdEntry entry : adViews) {
                    if (entry.position == position) {
                        // A view can have only one parent and addView throws if it already has
                        // one, so an ad still held by another row's container is detached first.
                        if (entry.adView.getParent() != null) {
                            ((ViewGroup) entry.adView.getParent()).removeViewAt(0);
                        }
                        holder.adContainer.addView(entry.adView);
                    }
                }
            }
            //点击 跳转新闻详情页面显示新闻
            holder.imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this row was last bound, so a recycled row
                    // opens its current item.
                    NewsItem newsItem = newsItems.get(position);
                    if (newsItem != null) {
                        String requestUrl = newsItem.detailPath;
                        Intent detailIntent = new Intent(context, NewDetialActivity.class);
                        // The detail page receives detailPath as its url extra and is started with
                        // request code 999.
                        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        detailIntent.putExtra("url", requestUrl);
                        ((Activity)context).startActivityForResult(detailIntent, 999);
                    }
                }
            });

            // A picType outside 1 to 4 matches no case, so a recycled row keeps its earlier
            // images, visibility and title.
            NewsItem item = items.get(position);
            switch (item.picType) {
                case NewsItem.TYPE_SINGLE_IMAGE:  //移到右边
                    holder.threeImageLayout.setVisibility(View.GONE);
                    holder.oneImageLayout.setVisibility(View.GONE);
                    holder.rightImage.setVisibility(View.VISIBLE);
                    // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving decoded
                    // image memory.
                    Picasso.with(context).load(item.picUrl).config(Bitmap.Config.RGB_565).into(holder.rightImage);
                    holder.titleView.setText(item.title);
                    break;
                case NewsItem.TYPE_BIG_IMAGE:  //大图新闻
                    AdLog.log("绘制 大图新闻  position -->" + position);
                    holder.rightImage.setVisibility(View.GONE);
                    holder.threeImageLayout.setVisibility(View.GONE);
                    holder.oneImageLayout.setVisibility(View.VISIBLE);
                    holder.bigImage.setVisibility(View.VISIBLE);
                    // centerCrop fills the big image view and trims what overflows.
                    Glide.with(context).load(item.picUrl).centerCrop().into(holder.bigImage);
                    holder.titleView.setText(item.title);
                    break;
                case NewsItem.TYPE_THREE_IMAGE:  //图片新闻
                    holder.oneImageLayout.setVisibility(View.GONE);
                    holder.threeImageLayout.setVisibility(View.VISIBLE);
                    holder.rightImage.setVisibility(View.GONE);
                    holder.imageOne.setVisibility(View.VISIBLE);
                    holder.imageTwo.setVisibility(View.VISIBLE);
                    holder.imageThree.setVisibility(View.VISIBLE);
                    // Only the first three comma-separated URLs are loaded; with fewer than three,
                    // the remaining image views stay visible with their earlier content.
                    String[] imageUrls = item.picUrl.split(",");
                    for (int i = 0; i < imageUrls.length; i++) {
                        switch (i) {
                            case 0:
                                Picasso.with(context).load(imageUrls[i]).config(Bitmap.Config.RGB_565).into(holder.imageOne);
                                break;
                            case 1:
                                Picasso.with(context).load(imageUrls[i]).config(Bitmap.Config.RGB_565).into(holder.imageTwo);
                                break;
                            case 2:
                                Picasso.with(context).load(imageUrls[i]).config(Bitmap.Config.RGB_565).into(holder.imageThree);
                                break;
                        }
                    }
                    holder.titleView.setText(item.title);
                    break;
                // Title only: every image part is hidden.
                case NewsItem.TYPE_TEXT_ONLY:
                    holder.titleView.setText(item.title);
                    holder.oneImageLayout.setVisibility(View.GONE);
                    holder.threeImageLayout.setVisibility(View.GONE);
                    if (holder.imageOne != null) {
                        holder.imageOne.setVisibility(View.GONE);
                    }
                    if (holder.imageTwo != null) {
                        holder.imageTwo.setVisibility(View.GONE);
                    }
                    if (holder.rightImage != null) {
                        holder.rightImage.setVisibility(View.GONE);
                    }
                    if (holder.imageThree != null) {
                        holder.imageThree.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        /**
         * Records the screen and view-relative points of each touch on an ad view and reports them
         * with the click to DspAdManager; a null view is ignored.
         */
        public void bindTouchTracking(final View targetView, final ZZAdEntity adEntity){
            if (targetView == null) {
                return;
            }
            // The view tags itself so the touch listener can find the view whose screen location
            // it subtracts.
            targetView.setTag(targetView);
            targetView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only down, up and cancel are recorded; moves return false at once.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        default:
                            return false;
                    }

                    int downUpX = JsonUtils.toInt(event.getRawX(), 0);
                    int downUpY = JsonUtils.toInt(event.getRawY(), 0);
                    int actualX = JsonUtils.toInt(event.getX(), 0);
                    int actualY = JsonUtils.toInt(event.getY(), 0);
                    // Cancel is stored like an up.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // 点击
                        if (NewsAdapter.this.touchPositions == null) {
                            NewsAdapter.this.touchPositions = new HashMap<>();
                        } else {
                            NewsAdapter.this.touchPositions.clear();
                        }

                        // 触摸起始点更新
                        if (view.getTag() != null && view.getTag() instanceof View) {
                            int[] locations = new int[2];
                            try {
                                ((View) view.getTag()).getLocationOnScreen(locations);
                            } catch (Throwable e) {
                                Logger.error(e);
                            }
                            // The relative point is recomputed only when the view has a nonzero
                            // screen location; with rawX 300 and the view at x 20, the relative X
                            // is 280. Otherwise event.getX and getY stand.
                            if (locations[0] > 0 || locations[1] > 0) {
                                actualX = downUpX - locations[0];
                                actualY = downUpY - locations[1];
                            }
                        }

                        NewsAdapter.this.touchPositions.put(downAbsXKey, downUpX);
                        NewsAdapter.this.touchPositions.put(downAbsYKey, downUpY);
                        NewsAdapter.this.touchPositions.put(downRelXKey, actualX);
                        NewsAdapter.this.touchPositions.put(downRelYKey, actualY);

                    } else {
                        // 抬起
                        if (NewsAdapter.this.touchPositions != null) {
                            NewsAdapter.this.touchPositions.put(upAbsXKey, downUpX);
                            NewsAdapter.this.touchPositions.put(upAbsYKey, downUpY);
                            NewsAdapter.this.touchPositions.put(upRelXKey, actualX);
                            NewsAdapter.this.touchPositions.put(upRelYKey, actualY);
                        }
                        Logger.debug("DSP", "坐标信息::->"+ UrlUtils.toParamString(NewsAdapter.this.touchPositions));
                    }
                    // Returning false leaves the event to the view, so the click listener below
                    // still runs.
                    return false;
                }
            });
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is reported with the recorded points, then the ad view is hidden.
                    DspAdManager.onAdClick(adEntity, NewsAdapter.this.touchPositions);
                    targetView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public Object getItem(int position) {
            // The adapter reads items directly in bindItem, so getItem and getItemId are not used
            // for binding.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Requests an ad into a fresh full-width layout; only on success is that layout recorded
         * in adViews and added to the row's container. adLoaded is set only on success.
         */
        public void loadZzAd(final RelativeLayout container, final int position){
            final RelativeLayout layout = new RelativeLayout(context);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            DspAdManager.getInstance().showAd(layout, 0, 0L, 4, new AdSdk.AdShowCallback() {
                @Override
                public void onAdSuccess(String configId, Bundle data) {
                    if(data != null) {
                        final ZZAdEntity adEntity = (ZZAdEntity) data.getSerializable("zzAdEntity");
                        // Only entities with dsp type 4 are shown; any other result leaves the row
                        // as it was.
                        if (adEntity != null && adEntity.getDspType() == 4) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adLoaded.set(position, true);
                                    AdLog.log("信息流广告展示-->>  position = "+position);
                                    container.setVisibility(View.VISIBLE);
                                    adViews.add(new AdEntry(position, layout));
                                    AdLog.log("广告视图数量:" + adViews.size());
                                    container.addView(layout);
                                    // Rebinding the rows lets bindItem put each recorded ad into
                                    // whichever row view now shows its position.
                                    notifyDataSetChanged();
                                    adRequestCount++;
                                    AdLog.log("[广告请求成功次数]: "+adRequestCount+"  [广告个数]: "+ adViews.size()+" [当前位置] "+position);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onAdFailed(String configId, Bundle data) {

                }
            });
        }

        /**
         * Sets the row's flag before requesting; a failure or an empty result clears it, so a
         * later bind may request again.
         */
        public void loadBaiduAd(final RelativeLayout container, final int position){
            adLoaded.set(position, true);
            AdLog.log("开始请求百度信息流");
            AdView.setAppSid(context, "YOUR_BAIDU_APP_SID");
            final BaiduNative baiduAdsLoader = new BaiduNative(context, "YOUR_BAIDU_AD_PLACE_ID", new BaiduNative.BaiduNativeNetworkListener() {
                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    adLoaded.set(position, false);
                    AdLog.log("百度信息流获取失败:" + errorCode.name());
                }

                @Override
                public void onNativeLoad(List<NativeResponse> list) {
                    // An empty or null list counts as a failure.
                    if(list != null && list.size() > 0) {
                        AdLog.log("百度信息流获取成功:");
                        final NativeResponse currentAdResponse = list.get(0);
                        RelativeLayout currentAdView = (RelativeLayout) inflater.inflate(R.layout.feed_native_listview_ad_row, null);
                        AQuery aq = new AQuery(currentAdView);

                        // 描述文字
                        aq.id(R.id.native_text).text(currentAdResponse.b());

                        // 主图图片
                        int h = currentAdResponse.f();
                        int w = currentAdResponse.e();
                        // 宽度不可超过屏幕宽度
                        int[] dims = DisplayUtils.getScreenSize(context);
                        // The image width is the shorter of dims[0] and dims[1] less 34 dp, and
                        // the height keeps the h to w ratio. With dims {1080, 1920} at density 3
                        // this gives 1080 - 102 = 978 px; h 500 and w 1000 give 489 px, under the
                        // cap of 0.9 x 1920 = 1728. With h 3000 and w 1000 the height would be
                        // 2934, so it is capped at 1728 and the width becomes 1000 x 1728 / 3000 =
                        // 576.
                        int scrW = Math.min(dims[0], dims[1]) - DimensionUtils.dpToPx(context, 34);
                        int maxH = scrW * h / w;
                        // 高度不可超过屏幕高度
                        if(maxH > 0.9 * dims[1]){
                            int scrH = (int) (0.9 * dims[1]);
                            scrW = w * scrH / h;
                            maxH = scrH;
                        }

                        ImageView mainImgView = currentAdView.findViewById(R.id.native_main_image);
                        mainImgView.setLayoutParams(new RelativeLayout.LayoutParams(
                                scrW,
                                maxH));
                        Glide.with(context).load(currentAdResponse.d())
                                .into(mainImgView);

                        // 标题
                        aq.id(R.id.native_title).text(currentAdResponse.a());

                        // 广告标志
                        ImageView adLogoView = currentAdView.findViewById(R.id.native_adlogo);
                        Glide.with(context).load(currentAdResponse.i()).into(adLogoView);

                        // 将数据绑定到view
                        currentAdResponse.a(currentAdView);

                        // Recorded so bindItem can put the ad back after rows are recycled.
                        adViews.add(new AdEntry(position, currentAdView));

                        // 在view上进行展现
                        container.addView(currentAdView);
                        container.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();

                        // 注册点击事件
                        currentAdView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.i("click", "百度信息流点击");
                                currentAdResponse.b(view);
                            }
                        });
                    } else {
                        AdLog.log("百度信息流获取失败: 没有广告返回:");
                        adLoaded.set(position, false);
                    }
                }
            });
            final RequestParameters requestParameters = new RequestParameters.Builder()
                    .c(1).build();
            // 开始请求
            baiduAdsLoader.makeRequest(requestParameters);
        }

        /**
         * Sets the row's flag, then makes a new native client for each request. feedMode starts
         * false, so the first call requests a self-rendered ad, the second a template ad, and so
         * on.
         */
        public void loadTouTiaoAd(final RelativeLayout container, final int position){
            adLoaded.set(position, true);
            ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
            // 自渲染与模板两种方式交替请求
            feedMode ^= true;
            if(feedMode) {
                AdLog.log("开始请求穿山甲信息流[自渲染] 位置:" + position);
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId("YOUR_TT_FEED_CODE_ID") //广告位id
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(640, 320)
                        .setAdCount(1)
                        .build();
                ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Errors are only logged; the flag stays true, so the gate in getView
                        // skips this position from then on.
                        AdLog.log("穿山甲:" + message);
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> list) {
                        if (list != null && list.size() > 0) {
                            TTFeedAd feedAd = list.get(0);
                            try {
                                // Building the layout can throw; the exception is printed and no
                                // ad is recorded.
                                RelativeLayout feedLayout = buildFeedAdLayout(feedAd);
                                if (feedLayout != null) {
                                    adViews.add(new AdEntry(position, feedLayout));
                                    container.addView(feedLayout);
                                    container.setVisibility(View.VISIBLE);
                                    adLoaded.set(position, true);
                                    notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                AdLog.log("开始请求穿山甲信息流[模板] 位置:" + position);
                int[] screenSize = DisplayUtils.getScreenSize(context);
                // 屏幕宽度减去 20dp 边距后换算为模板宽度
                float expressViewWidth = (screenSize[0] - DisplayUtils.dip2px(context, 20.0F));
                int expressViewWidthDp = DisplayUtils.px2dip(context, expressViewWidth);

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId("YOUR_TT_EXPRESS_CODE_ID")
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(640, 320)
                        .setExpressViewAcceptedSize(expressViewWidthDp, 0)
                        .setAdCount(1)
                        .build();
                ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        AdLog.log("穿山甲:" + message);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        AdLog.log("穿山甲: onNativeExpressAdLoad");
                        if(list!= null && list.size() > 0) {
                            // 创建一个相对布局
                            RelativeLayout expressAdContainer = new RelativeLayout(context);
                            expressAdContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT));

                            TTNativeExpressAd ad = list.get(0);

                            // The ad is rendered and its view placed in a wrapper; the wrapper is
                            // not added to container here and reaches the row through adViews when
                            // notifyDataSetChanged rebinds it.
                            ad.render();
                            expressAdContainer.addView(ad.getExpressAdView());
                            adViews.add(new AdEntry(position, expressAdContainer));

                            container.setVisibility(View.VISIBLE);
                            adLoaded.set(position, true);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        /**
         * Inflates the large-picture ad row, binds text and interaction, then sizes the image area
         * with the same width and height rule as loadBaiduAd. Without a valid first image the
         * layout is returned with its default image size.
         */
        private RelativeLayout buildFeedAdLayout(TTFeedAd feedAd){
            RelativeLayout feedView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_pic, null);
            feedView.setBackgroundColor(Color.BLACK);
            ImageView imageView = feedView.findViewById(R.id.iv_listitem_image);
            RelativeLayout containerView = feedView.findViewById(R.id.container_img);
            bindFeedAdViews(feedView, feedAd);
            if (feedAd.getImageList() != null && !feedAd.getImageList().isEmpty()) {
                TTImage image = feedAd.getImageList().get(0);
                if (image != null && image.isValid()) {
                    int h = image.getHeight();
                    int w = image.getWidth();

                    // 宽度不可超过屏幕宽度
                    int[] dims = DisplayUtils.getScreenSize(context);
                    int scrW = Math.min(dims[0], dims[1]) - DimensionUtils.dpToPx(context, 34);
                    int maxH = scrW * h / w;
                    // 高度不可超过屏幕高度
                    if(maxH > 0.9 * dims[1]){
                        int scrH = (int) (0.9 * dims[1]);
                        scrW = w * scrH / h;
                        maxH = scrH;
                    }

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            scrW,
                            maxH);
                    // One LayoutParams object is given to both the image container and the image.
                    containerView.setLayoutParams(lp);
                    imageView.setLayoutParams(lp);
                    Glide.with(context).load(image.getImageUrl()).into(imageView);
                    AdLog.log("穿山甲ImageURL:" + image.getImageUrl());
                }
            }
            return feedView;
        }

        /**
         * Registers the whole row as the click area and the button as the creative area with the
         * ad object, then fills title, description, source and icon.
         */
        private void bindFeedAdViews(View view, TTFeedAd ad) {
            TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
            TextView tvSource = view.findViewById(R.id.tv_listitem_ad_source);
            TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);
            ImageView iconView = view.findViewById(R.id.iv_listitem_icon);
            ImageView adLogoView = view.findViewById(R.id.ad_logo);
            Button btnCreative = view.findViewById(R.id.btn_listitem_creative);
            try {
                Bitmap logo = ad.getAdLogo();
                // A missing logo leaves the layout's default image; an exception while reading it
                // is printed and binding goes on.
                if (logo != null) {
                    adLogoView.setImageBitmap(logo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<View> clickViews = new ArrayList<>();
            clickViews.add(view);

            List<View> creativeViews = new ArrayList<>();
            creativeViews.add(btnCreative);
            ad.registerViewForInteraction((ViewGroup) view, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    if (ad != null) {
                        boolean debug = AdLog.debugEnabled;
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                }
            });
            tvTitle.setText(ad.getTitle());
            tvDesc.setText(ad.getDescription());
            // A null source falls back to a fixed label.
            tvSource.setText(ad.getSource() == null ? "广告来源" : ad.getSource());
            TTImage icon = ad.getIcon();
            // The icon is loaded only when the ad reports it as valid.
            if (icon != null && icon.isValid()) {
                Glide.with(context).load(icon.getImageUrl()).centerCrop().into(iconView);
            }
        }

        /**
         * Sets the row's flag before requesting; the failure callbacks do nothing, so the flag
         * stays true and this position is not requested again.
         */
        public void loadGdtAd(final RelativeLayout container, final int position){
            adLoaded.set(position, true);
            AdManager.showAd(context, container, "SDK_GDT", new AdManager.AdCallback() {
                @Override
                public void onAdAttached(ViewGroup adView) {
                    // The attached ad view is wrapped in a full-width layout, recorded in adViews,
                    // and shown through the rebind that notifyDataSetChanged triggers.
                    RelativeLayout layout = new RelativeLayout(context);
                    layout.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                    layout.addView(adView);
                    adViews.add(new AdEntry(position, layout));
                    container.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                }

                @Override
                public void onAdShown(View adView) {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailed(int code, String message) {

                }

                @Override
                public void onLoadFailed(int code, String message) {

                }

                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * 新闻实体类
     */
    public class NewsItem {
        /**
         * The litpictype codes bindItem switches on: right image, big image, three images, title
         * only.
         */
        public static final int TYPE_SINGLE_IMAGE = 1;
        public static final int TYPE_BIG_IMAGE = 2;
        public static final int TYPE_THREE_IMAGE = 3;
        public static final int TYPE_TEXT_ONLY = 4;

        /**
         * Filled from the JSON keys in requestNews; id, pubTime and weight of a page's last item
         * become the next request's cursor.
         */
        public int id;
        public int picType;
        public String picUrl;
        public String title;
        public long pubTime;
        public int tag;
        public int weight;
        public int clicks1;
        public int clicks2;
        /**
         * Passed to the detail page as its url extra.
         */
        public String detailPath;
    }

    /**
     * Caches one row's views, found once in createItemView; the three groups belong to the
     * single-image, big-image and three-image layouts.
     */
    class ViewHolder {
        //第一种
        RoundRecImageView rightImage;
        //第二种
        LinearLayout oneImageLayout;
        RoundRecImageView bigImage;
        //第三种
        LinearLayout threeImageLayout;
        RoundRecImageView imageOne;
        RoundRecImageView imageTwo;
        RoundRecImageView imageThree;

        LinearLayout imageContainer;
        TextView titleView;
        /**
         * Receives ad views from the loaders and from bindItem.
         */
        RelativeLayout adContainer;
    }

    /**
     * 注册广播接收器
     */
    public void registerRefreshReceiver() {
        // Listens only for SplashScreenActivity.ACTION_REFRESH.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SplashScreenActivity.ACTION_REFRESH);
        // The receiver is registered on the application context and unregistered when the page
        // leaves its window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps from
            // sending this action to the receiver.
            context.getApplicationContext().registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older releases have no export flag in this call.
            context.getApplicationContext().registerReceiver(refreshReceiver, filter);
        }
    }

}
