/*
 * Opens NewsView in a plain activity, with DspAdManager given that activity and initialised first,
 * and finds the ListView inside the PullToRefreshListView under rl_new_root. Tests let HTTP and
 * image loads finish through Idle, count the requests news.example received on the list path, and
 * read rows through small recursive helpers for texts and images. Besides views, they read
 * NewsView's fetchHandler, adTypes and adLoaded directly, so those fields must stay reachable from
 * this package. The ad tests call the adapter's load methods on a row's ad_view and then check its
 * visibility and the adLoaded flags.
 */
package com.ixrator.app.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aizhuan.xiaoshuo.yuedu.R;
import com.baidu.mobads.AdView;
import com.bumptech.glide.Glide;
import com.dbs.widget.library.PullToRefreshBase;
import com.dbs.widget.library.PullToRefreshListView;
import com.ixrator.app.Idle;
import com.ixrator.app.ui.activity.NewDetialActivity;
import com.ixrator.app.ui.activity.SplashScreenActivity;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The news page against the stand-in news server: pages, row layouts, refresh, detail page, ads in the list. */
@RunWith(RobolectricTestRunner.class)
public class NewsViewTest {
    private static final String LIST = "/front/list";
    private StandInServer server;
    private Activity activity;
    private NewsView news;
    private ListView list;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // Robolectric drops the main-looper messages an earlier test left queued; a Glide load then in
        // flight stays in the Glide singleton's job table, and later loads of that image join it and
        // never finish. Start from a fresh Glide, as a new process would.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        // tearDown is looked up as a declared method and made accessible; invoking it with a null
        // receiver works only because it is static.
        tearDown.invoke(null);
    }

    /** Shows the news page in an activity, started as SplashScreenActivity starts it. */
    private void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DspAdManager.activity = activity;
        DspAdManager.getInstance().init(activity);
        news = new NewsView();
        activity.setContentView(news.createView(activity));
        ViewGroup root = activity.findViewById(R.id.rl_new_root);
        // The root's first child is taken to be the PullToRefreshListView, and its refreshable
        // view is the ListView every test scrolls and reads.
        list = ((PullToRefreshListView) root.getChildAt(0)).getRefreshableView();
    }

    private boolean shows(int count) {
        // Waits for the adapter to report the count and for rows to be laid out, since the count
        // can be reached before any child view exists.
        return Idle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getChildCount() > 0);
    }

    private NewsView.NewsAdapter adapter() {
        return (NewsView.NewsAdapter) list.getAdapter();
    }

    private View row(int position) {
        // getChildAt counts only on-screen rows, so the adapter position is offset by the first
        // visible one; a position off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private RelativeLayout ad(int position) {
        return row(position).findViewById(R.id.ad_view);
    }

    private int newsAsked() {
        return server.received("news.example", LIST).size();
    }

    private static boolean loaded(View parent, int id) {
        ImageView image = parent.findViewById(id);
        // True only for an ImageView with that id that is VISIBLE and has a drawable; a missing
        // view counts as not loaded.
        return image != null && image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
    }

    private static boolean hasImage(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasImage(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Each TextView adds its text plus |, in tree order, so a lone title gives City opens
            // new riverside park|.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void firstPageShowsAfterTheDelayInItsRowLayouts() {
        int asked = newsAsked();
        open();
        // 2900 ms of looper time pass with no new list request and the loading view still showing,
        // so the first fetch waits longer than that.
        Idle.forMillis(2900);
        assertEquals(asked, newsAsked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_loading).getVisibility());
        // Rows 0, 1 and 2 use the right-image, big-image and three-image layouts, each with its
        // images loaded.
        assertTrue(Idle.until(() -> list.getChildCount() > 2 && loaded(row(0), R.id.img_right)
                && loaded(row(1), R.id.img_big) && loaded(row(2), R.id.img_one) && loaded(row(2), R.id.img_two)
                && loaded(row(2), R.id.img_three)));
        // The first page is asked for with pubtime=0, num=1 and lastId=0.
        assertTrue(server.received("news.example", LIST).get(asked).query.endsWith("&pubtime=0&weight=1&columnId=106&domain=208&num=1&lastId=0"));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_new_root).getVisibility());
        assertEquals("City opens new riverside park|", texts(row(0).findViewById(R.id.txt_msg)));
        assertEquals(View.GONE, row(0).findViewById(R.id.ll_oneImg).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.img_right).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.ll_oneImg).getVisibility());
    }

    @Test
    public void recycledRowsTakeTheLayoutOfTheirNewType() {
        open();
        assertTrue(shows(10));
        NewsView.NewsAdapter adapter = adapter();
        // A big-image row built for position 1 is handed back as the convertView for position 3, a
        // text-only row, which must hide both image layouts.
        View text = adapter.getView(3, adapter.getView(1, null, list), list);
        assertEquals("New metro line starts trial runs|", texts(text.findViewById(R.id.txt_msg)));
        assertEquals(View.GONE, text.findViewById(R.id.ll_oneImg).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.img_right).getVisibility());
        View three = adapter.getView(2, text, list);
        assertEquals(View.VISIBLE, three.findViewById(R.id.ll_threeImg).getVisibility());
        for (int id : new int[] {R.id.img_one, R.id.img_two, R.id.img_three}) {
            assertEquals(View.VISIBLE, three.findViewById(id).getVisibility());
        }
        View right = adapter.getView(0, three, list);
        assertEquals(View.GONE, right.findViewById(R.id.ll_threeImg).getVisibility());
        assertEquals(View.VISIBLE, right.findViewById(R.id.img_right).getVisibility());
        // The same must hold when a three-image row is reused for the text-only row.
        assertEquals(View.GONE, adapter.getView(3, adapter.getView(2, null, list), list).findViewById(R.id.ll_threeImg).getVisibility());
    }

    @Test
    public void lastRowLoadsNextPageWithCursorUntilPastTheEnd() throws Exception {
        open();
        assertTrue(shows(10));
        int asked = newsAsked();
        list.setSelection(9);
        // Scrolling to the last row queues a message with what 0 on fetchHandler; a further second
        // of looper time follows.
        assertTrue(Idle.until(() -> news.fetchHandler.hasMessages(0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reaching the end again while the page is on its way asks for nothing more.
        Field lastItem = PullToRefreshListView.class.getDeclaredField("lastItemListener");
        lastItem.setAccessible(true);
        ((PullToRefreshBase.OnLastItemVisibleListener) lastItem.get(list.getParent())).onLastItemVisible();
        Idle.forMillis(1000);
        // Real time so that any request the second trigger sent reaches the server before the
        // requests are counted.
        Thread.sleep(300);
        assertEquals(asked + 1, newsAsked());
        assertTrue(shows(20));
        list.setSelection(19);
        // The third page adds only 4 rows, 24 in all.
        assertTrue(shows(24));
        list.setSelection(23);
        assertTrue(Idle.until(() -> newsAsked() == asked + 3));
        Idle.forMillis(2000);
        // The request sent at 24 rows brings nothing; 2 s later no further request has followed
        // and the count is still 24.
        assertEquals(asked + 3, newsAsked());
        assertEquals(24, list.getAdapter().getCount());
        List<StandInServer.Request> got = server.received("news.example", LIST);
        // num rises 2, 3, 4, and lastId 1010, 1020, 1024 tracks the 10, 20 and 24 rows loaded
        // before each request.
        assertTrue(got.get(asked).query.endsWith("&pubtime=1754005800000&weight=90&columnId=106&domain=208&num=2&lastId=1010"));
        assertTrue(got.get(asked + 1).query.endsWith("&pubtime=1754005200000&weight=80&columnId=106&domain=208&num=3&lastId=1020"));
        assertTrue(got.get(asked + 2).query.endsWith("&pubtime=1754004960000&weight=76&columnId=106&domain=208&num=4&lastId=1024"));
        // Ad sources rotate over every fifth position across pages, position 0 excluded.
        List<Integer> sources = new ArrayList<>(Collections.nCopies(24, -1));
        sources.set(5, 2);
        sources.set(10, 3);
        sources.set(15, 1);
        sources.set(20, 0);
        // Every row has an entry, -1 where no ad is placed; positions 5, 10, 15 and 20 take
        // sources 2, 3, 1 and 0.
        assertEquals(sources, news.adTypes);
        assertEquals(24, news.adLoaded.size());
    }

    @Test
    public void answerWithoutNewsShowsNothing() throws Exception {
        int asked = newsAsked();
        // The answer has a status but no news list; the finally block restores the server's
        // default so later tests get news again.
        server.newsList = "{\"status\":\"ok\"}";
        try {
            open();
            assertTrue(Idle.until(() -> newsAsked() > asked));
            // Real time and then looper time let the answer be handled before the checks.
            Thread.sleep(300);
            Idle.forMillis(500);
        } finally {
            server.newsList = null;
        }
        // No adapter is set and the loading view stays, so an empty answer shows no list.
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_loading).getVisibility());
    }

    @Test
    public void refreshBroadcastRefreshesTheList() {
        open();
        // A broadcast sent before the first page arrives does not keep that page from loading.
        activity.sendBroadcast(new Intent(SplashScreenActivity.ACTION_REFRESH));
        assertTrue(shows(10));
        // A one-element array lets the anonymous observer count into a variable that is
        // effectively final.
        int[] changes = {0};
        adapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        activity.sendBroadcast(new Intent(SplashScreenActivity.ACTION_REFRESH));
        Idle.forMillis(100);
        // One broadcast on a shown page gives exactly one data-set change.
        assertEquals(1, changes[0]);
        // A page no longer on screen is not refreshed.
        activity.setContentView(new View(activity));
        activity.sendBroadcast(new Intent(SplashScreenActivity.ACTION_REFRESH));
        Idle.forMillis(100);
        assertEquals(1, changes[0]);
    }

    @Test
    public void tappingARowOpensItsDetailPage() {
        open();
        assertTrue(shows(10));
        row(2).findViewById(R.id.ll_img_container).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The detail page is started for a result with request code 999 and the article URL as the
        // url extra.
        assertEquals(999, started.requestCode);
        assertEquals(NewDetialActivity.class.getName(), started.intent.getComponent().getClassName());
        String url = "http://news.example/detail/detailInfo?id=1003";
        assertEquals(url, started.intent.getStringExtra("url"));
        Activity detail = Robolectric.buildActivity(NewDetialActivity.class, started.intent).setup().get();
        // The detail activity's content holds a WebView as its first child, which must have loaded
        // that same URL.
        WebView web = (WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void everyFifthRowButTheFirstGetsAGdtExpressAd() {
        open();
        assertTrue(shows(10));
        // Position 0 never gets an ad, so its ad_view stays GONE.
        assertEquals(View.GONE, ad(0).getVisibility());
        list.setSelection(5);
        // Scrolling to 5 binds that row, and once loaded its ad shows text containing
        // YOUR_GDT_SLOT_ID_CONTEXT.
        assertTrue(Idle.until(() -> row(5) != null && texts(ad(5)).contains("YOUR_GDT_SLOT_ID_CONTEXT")));
        assertEquals(View.VISIBLE, ad(5).getVisibility());
        assertEquals(View.GONE, ad(6).getVisibility());
        // Only position 5 is flagged in adLoaded; row 6, not a multiple of five, stays GONE.
        assertEquals(Collections.singletonList(5), loadedPositions());
    }

    private List<Integer> loadedPositions() {
        List<Integer> positions = new ArrayList<>();
        // Collects the positions whose adLoaded flag is true, for example [5] after one express ad
        // loads.
        for (int i = 0; i < news.adLoaded.size(); i++) {
            if (news.adLoaded.get(i)) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Test
    public void baiduAdGoesIntoItsRowAndAFailureClearsTheFlag() {
        open();
        assertTrue(shows(10));
        adapter().loadBaiduAd(ad(1), 1);
        AdView.appSid = null; // the SDK fails this request
        Idle.forMillis(100);
        // The failed load leaves no position flagged.
        assertEquals(Collections.emptyList(), loadedPositions());
        adapter().loadBaiduAd(ad(0), 0);
        // Position 0 then loads with its main image, ad logo and a title naming the place id,
        // while row 1 stays GONE.
        assertTrue(Idle.until(() -> loaded(ad(0), R.id.native_main_image) && loaded(ad(0), R.id.native_adlogo)));
        assertTrue(texts(ad(0)).contains("Baidu ad for YOUR_BAIDU_AD_PLACE_ID|"));
        assertEquals(View.VISIBLE, ad(0).getVisibility());
        assertEquals(View.GONE, ad(1).getVisibility());
    }

    @Test
    public void touTiaoAdsGoIntoTheirRowsInBothModes() {
        open();
        assertTrue(shows(10));
        // Position 0 gets an image-and-title ad, and position 1 gets an express ad whose text
        // carries the express code id.
        adapter().loadTouTiaoAd(ad(0), 0);
        adapter().loadTouTiaoAd(ad(1), 1);
        assertTrue(Idle.until(() -> loaded(ad(0), R.id.iv_listitem_image)
                && texts(ad(1)).contains("YOUR_TT_EXPRESS_CODE_ID")));
        assertTrue(texts(ad(0)).contains("Pangle ad for YOUR_TT_FEED_CODE_ID|"));
        assertEquals(View.VISIBLE, ad(1).getVisibility());
    }

    @Test
    public void zzAdGoesIntoItsRow() {
        open();
        assertTrue(shows(10));
        // Requests are counted before the load, so only the ones it sends are searched below.
        int asked = server.requests.size();
        adapter().loadZzAd(ad(1), 1);
        assertTrue(Idle.until(() -> hasImage(ad(1))));
        // The slice is copied because the shared request list may keep growing while it is read.
        List<StandInServer.Request> got = new ArrayList<>(server.requests.subList(asked, server.requests.size()));
        // The placement id may travel in the query or in the body, so both are searched.
        assertTrue(got.stream().anyMatch(r -> (r.query + r.body).contains("placement_id=zz_native_")));
        assertTrue(news.adLoaded.get(1));
        assertEquals(View.VISIBLE, ad(1).getVisibility());
    }

    @Test
    public void touchTrackedViewSendsItsCoordinatesWithTheClick() {
        open();
        assertTrue(shows(10));
        ZZAdEntity entity = new ZZAdEntity();
        entity.setEventClickUrlList(Collections.singletonList("http://track.example/click?p=touch"));
        View target = row(1).findViewById(R.id.txt_msg);
        adapter().bindTouchTracking(target, entity);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // Down at (40, 300) and up at (42, 302), 10 ms apart; these event coordinates are the
        // absolute values expected in the click map.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 300, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 42, 302, 0));
        assertTrue(Idle.until(() -> server.received("track.example", "/click").stream()
                .anyMatch(r -> "p=touch".equals(r.query))));
        Map<String, Integer> expected = new HashMap<>();
        expected.put("DX_A", 40);
        expected.put("DY_A", 300);
        // The down relative values subtract the view's on-screen position from the absolute ones.
        expected.put("DX_R", 40 - at[0]);
        expected.put("DY_R", 300 - at[1]);
        expected.put("UX_A", 42);
        expected.put("UY_A", 302);
        expected.put("UX_R", 42);
        expected.put("UY_R", 302);
        assertEquals(expected, entity.getClickCoordinatesMap());
        // After the tracked click, the target view is GONE.
        assertEquals(View.GONE, target.getVisibility());
    }
}
