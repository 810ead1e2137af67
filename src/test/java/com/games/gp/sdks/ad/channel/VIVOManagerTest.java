/*
 * Robolectric tests drive the VIVOManager singleton through BaseChannel's Init and show calls,
 * recording every listener callback as a string in events and asserting on the exact sequence. Ads
 * are staged with VivoAdManager.putUp before a start; ids not put up fail with "no ad fill for"
 * the id. Video and splash ads run in activities the channel starts by intent, so tests capture
 * the intent, build the activity themselves and idle the main looper. Native tests cover both the
 * popup path and the isNativeSF path, where ShowNative places a view.
 */
package com.games.gp.sdks.ad.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.games.gp.sdks.R;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;
import com.sun.net.httpserver.HttpServer;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.ad.video.ActivityBridge;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.video.VivoVideoAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VIVOManagerTest {
    /**
     * One instance shared by every test, so state such as the SDK's init count carries across Init
     * calls.
     */
    private final VIVOManager vivo = VIVOManager.getInstance();
    /**
     * Cleared by start, so indexes in the assertions count from that start.
     */
    private final List<String> events = new ArrayList<String>();
    private final BaseChannel.AdListener listener = new BaseChannel.AdListener() {
        @Override
        public void OnAdLoaded(PushType type, String adId) {
            events.add("loaded " + type.name + " " + adId);
        }

        @Override
        public void OnAdPlayError(PushType type, String adId, String msg) {
            events.add("error " + type.name + " " + adId + " " + msg);
        }

        @Override
        public void OnAdCompletion(PushType type, String adId) {
            events.add("completion " + type.name + " " + adId);
        }
    };
    private Activity activity;

    @After
    public void tearDown() {
        // isNativeSF is static; resetting it keeps the placed-view mode of the native view tests
        // out of later tests.
        AdSDKApi.isNativeSF = false;
    }

    /** Starts the channel with ids for one type only; the other types' "no ..." errors are dropped. */
    private void start(PushType type, String... adIds) {
        Map<PushType, List<String>> params = new EnumMap<PushType, List<String>>(PushType.class);
        // Only this type gets ids; the others have none and report errors during Init.
        params.put(type, Arrays.asList(adIds));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared before Init so that only Init's own reports are left to filter.
        events.clear();
        vivo.Init(activity, "app-1", params, listener);
        // Drops the errors Init reports for supported types without ids, shaped like "error Video
        // no video" in the first test, so each test sees only its own type's events.
        events.removeIf(event -> event.matches("error \\w+  no \\w+"));
    }

    private static void idle() {
        // Runs the work the channel queued on the main thread before the next assertion reads
        // events or views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NativeResponse putUpNative(String adId, int type, int appStatus) {
        // Type 1 shows as the website layout and 2 as the app layout, and appStatus 1 gives the
        // detail button where 0 gives install, as the native tests assert.
        NativeResponse ad = new NativeResponse(type, "title " + adId, "desc " + adId, null, null, null, appStatus);
        VivoAdManager.putUp(adId, ad);
        return ad;
    }

    @Test
    public void startInitialisesTheSdkOnceAndReportsTypesWithoutIds() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With an empty map, every type the channel supports reports its error in Init order, and
        // Banner, which HasAdType rejects, reports nothing.
        vivo.Init(activity, "app-1", new EnumMap<PushType, List<String>>(PushType.class), listener);
        assertEquals(Arrays.asList("error AD  no ad", "error Video  no video", "error OpenAD  no OpenAD",
                "error NativeAD  no NativeAD"), events);
        // A second Init on the same instance: the SDK still counts one init, while appId and the
        // context follow the newest call.
        start(PushType.AD, "int-start");
        assertEquals("app-1", VivoAdManager.getInstance().appId);
        assertEquals(1, VivoAdManager.getInstance().initCount);
        assertEquals(activity, AdSDKApi.GetContext());
    }

    @Test
    public void interstitialLoadsShowsAndCompletesOrReportsTheSdkError() {
        VivoAdManager.putUp("int-ok", "interstitial");
        start(PushType.AD, "int-ok", "int-none");
        vivo.ShowAd(0);
        idle();
        assertEquals(Arrays.asList("loaded AD int-ok"), events);
        // Closing the shown interstitial reports completion for the id at position 0.
        vivo.mVivoInterstialAd.close();
        assertEquals("completion AD int-ok", events.get(1));

        // Position 1 names an id never put up, so the load fails with the SDK's message.
        vivo.ShowAd(1);
        idle();
        assertEquals("error AD int-none no ad fill for int-none", events.get(2));
    }

    private ActivityController<VivoVideoActivity> showVideo(int position) {
        vivo.ShowVideo(position);
        // Robolectric records started activities without launching them, so the test builds
        // VivoVideoActivity from the captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VivoVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VivoVideoActivity> controller = Robolectric.buildActivity(VivoVideoActivity.class, intent).setup();
        idle();
        return controller;
    }

    @Test
    public void videoCompletedWhilePlayingIsReportedOnResumeAndTheBridgeGetsBackAndPause() {
        VivoAdManager.putUp("vid-ok", "video");
        start(PushType.Video, "vid-ok");
        ActivityController<VivoVideoActivity> controller = showVideo(0);
        assertEquals(Arrays.asList("loaded Video vid-ok"), events);
        ActivityBridge bridge = VivoVideoAd.last.getActivityBridge();

        // Back is ignored during playback, so the activity stays open.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        controller.pause();
        assertTrue(bridge.paused);
        // Ending the video while paused defers the completion: it is reported on resume, when the
        // bridge is also resumed, and the activity then finishes.
        VivoVideoAd.last.playToEnd();
        controller.resume();
        assertFalse(bridge.paused);
        assertEquals("completion Video vid-ok", events.get(1));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void videoClosedAfterItsEndCompletesOnceAndAnEarlyCloseOrFailedLoadReportsTheError() {
        VivoAdManager.putUp("vid-end", "video");
        start(PushType.Video, "vid-end", "vid-none");
        // Pausing, ending and closing before resume must still give exactly one completion, as the
        // full list below shows.
        ActivityController<VivoVideoActivity> played = showVideo(0);
        played.pause();
        VivoVideoAd.last.playToEnd();
        VivoVideoAd.last.close();
        played.resume();
        assertEquals(Arrays.asList("loaded Video vid-end", "completion Video vid-end"), events);
        assertTrue(played.get().isFinishing());

        // Replaying position 0 and closing before the end reports onVideoClose=0 as an error and
        // finishes the activity.
        VivoVideoActivity closed = showVideo(0).get();
        VivoVideoAd.last.close();
        assertEquals("error Video vid-end onVideoClose=0", events.get(3));
        assertTrue(closed.isFinishing());

        // A failed load reports its error at index 4, right after the previous error with no load
        // event between, and closes the activity.
        VivoVideoActivity failed = showVideo(1).get();
        assertEquals("error Video vid-none no ad fill for vid-none", events.get(4));
        assertTrue(failed.isFinishing());
    }

    private VivoSplashActivity splash(String adId) {
        start(PushType.OpenAD, adId);
        // The OpenAD start itself launches the splash activity, passing the first id as the adId
        // extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(adId, intent.getStringExtra("adId"));
        VivoSplashActivity splash = Robolectric.buildActivity(VivoSplashActivity.class, intent).setup().get();
        idle();
        return splash;
    }

    @Test
    public void splashStartsWithTheFirstIdAndFinishesOnDismissOrNoAd() {
        VivoAdManager.putUp("splash-ok", "splash");
        VivoSplashActivity shown = splash("splash-ok");
        assertFalse(shown.isFinishing());
        shown.vivoSplashAd.dismiss();
        assertEquals(Arrays.asList("completion OpenAD splash-ok"), events);
        assertTrue(shown.isFinishing());

        VivoSplashActivity none = splash("splash-none");
        assertEquals(Arrays.asList("error OpenAD splash-none no ad fill for splash-none"), events);
        assertTrue(none.isFinishing());

        // An empty id still opens the splash, which reports the IllegalArgumentException text as
        // its error and finishes.
        VivoSplashActivity empty = splash("");
        assertEquals(Arrays.asList("error OpenAD  java.lang.IllegalArgumentException: empty positionId"), events);
        assertTrue(empty.isFinishing());
    }

    @Test
    public void nativePopupShowsTheWebsiteOrAppAdAndCompletesOnClose() {
        NativeResponse web = putUpNative("pop-web", 1, 0);
        NativeResponse app = putUpNative("pop-app", 2, 0);
        start(PushType.NativeAD, "pop-web", "pop-app");

        vivo.ShowNativeAd(0);
        idle();
        // The grandparent of the website layout is the first popup's overlay, kept to check that
        // it is hidden when the same ad is shown again.
        View first = (View) activity.findViewById(R.id.website_ad_layout).getParent().getParent();
        vivo.ShowNativeAd(0);
        idle();
        assertEquals(View.GONE, first.getVisibility());
        View website = activity.findViewById(R.id.website_ad_layout);
        assertEquals(View.VISIBLE, website.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.app_layout).getVisibility());
        // The website layout is the view handed to the response as exposed, and clicks on it count
        // on the response.
        assertEquals(website, web.exposedView);
        website.performClick();
        assertEquals(1, web.clicks);
        View overlay = (View) website.getParent().getParent();
        // The close button reports completion and hides the whole overlay, not only its content.
        activity.findViewById(R.id.ltad_WebSite_close).performClick();
        assertEquals(Arrays.asList("completion NativeAD pop-web"), events);
        assertEquals(View.GONE, overlay.getVisibility());

        vivo.ShowNativeAd(1);
        idle();
        assertEquals("title pop-app", ((TextView) activity.findViewById(R.id.app_title_view)).getText().toString());
        activity.findViewById(R.id.install_btn).performClick();
        assertEquals(1, app.clicks);
        activity.findViewById(R.id.ltad_AppDownload_close).performClick();
        assertEquals("completion NativeAD pop-app", events.get(1));
    }

    @Test
    public void nativePopupTakesTheLandscapeLayoutInLandscape() {
        putUpNative("pop-land", 1, 0);
        // Switching qualifiers before start makes the popup inflate the variant whose website
        // container's parent is tagged landscape.
        RuntimeEnvironment.setQualifiers("+land");
        start(PushType.NativeAD, "pop-land");
        vivo.ShowNativeAd(0);
        idle();
        View website = activity.findViewById(R.id.website_ad_layout);
        assertEquals("landscape", ((View) website.getParent()).getTag());
        activity.findViewById(R.id.ltad_WebSite_close).performClick();
    }

    private View showNativeView(String adId) {
        start(PushType.NativeAD, adId);
        // The first call places the view, idling delivers the response, and the second call fills
        // the view already placed.
        vivo.ShowNative(10, 20, 200, 0, Color.GREEN);
        idle();
        vivo.ShowNative(10, 20, 200, 0, Color.GREEN);
        return activity.findViewById(R.id.app_layout);
    }

    @Test
    public void nativeViewIsPlacedOnceAndFilledFromTheCachedResponse() {
        AdSDKApi.isNativeSF = true;
        putUpNative("sf-install", 2, 0);
        start(PushType.NativeAD, "sf-install");
        // With isNativeSF set, the view is placed at once, still hidden, with the margins, height
        // and colour given here.
        vivo.ShowNative(10, 20, 200, 0, Color.GREEN);
        View appLayout = activity.findViewById(R.id.app_layout);
        assertEquals(View.GONE, appLayout.getVisibility());
        ViewGroup placed = (ViewGroup) appLayout.getParent().getParent();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) placed.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(200, params.height);
        assertEquals(Color.GREEN, ((ColorDrawable) placed.getBackground()).getColor());

        ViewGroup content = (ViewGroup) placed.getParent();
        int children = content.getChildCount();

        // After idle, a second ShowNative fills the view but adds no child, because NativeManager
        // skips a view that already has a parent.
        idle();
        vivo.ShowNative(10, 20, 200, 0, Color.GREEN);
        assertEquals(children, content.getChildCount());
        assertEquals(View.VISIBLE, appLayout.getVisibility());
        assertEquals("title sf-install", ((TextView) activity.findViewById(R.id.app_title_view)).getText().toString());
        assertEquals(R.drawable.bg_install_btn,
                shadowOf(activity.findViewById(R.id.install_btn).getBackground()).getCreatedFromResId());
    }

    @Test
    public void nativeViewShowsDetailForInstalledAppsAndTheWebsitePoster() {
        AdSDKApi.isNativeSF = true;
        putUpNative("sf-detail", 2, 1);
        showNativeView("sf-detail");
        // appStatus 1 swaps the install button's background for the detail one.
        assertEquals(R.drawable.bg_detail_btn,
                shadowOf(activity.findViewById(R.id.install_btn).getBackground()).getCreatedFromResId());

        putUpNative("sf-web", 1, 0);
        // A website response keeps the app layout hidden and shows the website layout instead.
        assertEquals(View.GONE, showNativeView("sf-web").getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.website_ad_layout).getVisibility());
    }

    @Test
    public void queriesAnswerFromTheTypesAndIds() {
        start(PushType.AD, "int-q");
        // The channel supports NativeAD even though this start gave it no ids, while Banner is
        // unsupported.
        assertTrue(vivo.HasAdType(PushType.NativeAD));
        assertFalse(vivo.HasAdType(PushType.Banner));
        // Position 0 of AD answers true though nothing was shown; a position past the one id and a
        // type with no ids answer false.
        assertTrue(vivo.CanPlay(0, PushType.AD));
        assertTrue(vivo.IsReady(0, PushType.AD));
        assertFalse(vivo.CanPlay(1, PushType.AD));
        assertFalse(vivo.IsReady(0, PushType.Video));
        assertEquals(ChannelType.vivo, vivo.GetChannel());
        assertTrue(vivo.ishascode());
    }

    @Test
    public void getBitmapDecodesOnlyAnHttp200Image() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] png;
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("assets/vivologin/chacha.png")) {
                png = in.readAllBytes();
            }
            // Both paths send the same valid image, so only the 404 status can make getBitmap
            // answer null.
            boolean ok = exchange.getRequestURI().getPath().equals("/ok.png");
            exchange.sendResponseHeaders(ok ? 200 : 404, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertNotNull(VIVOManager.getBitmap(base + "/ok.png"));
            assertNull(VIVOManager.getBitmap(base + "/missing.png"));
        } finally {
            server.stop(0);
        }
    }
}
