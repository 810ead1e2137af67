/*
 * Runs PaymentJoy under Robolectric and checks the "code msg" strings that reach one shared
 * callback. Every HTTPS connection is routed through a local OrderServer, which is set as the
 * proxy. Each test creates PaymentJoy through start, which sets the static login flag first, then
 * calls pay, which idles the main looper until a new result arrives. The SDK classes keep static
 * state between tests: the login flag, paid flag, account and default crash handler. tearDown puts
 * that state back. Crash tests read the JSON line logged under the Payment tag, and dialog tests
 * walk the view tree of the latest dialog.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalor.PaymentSdkV2.Log.CrashHandler;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.PlatformVIVO1;
import com.obtalor.PaymentSdkV2.model.VivoLoginDialog;
import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import orderserver.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Used as the order server's app id and checked against VivoUnionSDK.appId.
     * refusedOrUnreachableOrderFails starts a server with a different id to get an order answered
     * with status 0.
     */
    private static final String APP_ID = "100000001";

    /**
     * Copy-on-write so that pay can poll its size safely whichever thread runs the callback.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();
    /**
     * The data argument is dropped, so tests compare only the code and the message.
     */
    private final PaymentCallback callback = new PaymentCallback() {
        @Override
        public void onCallback(int code, String msg, String data) {
            results.add(code + " " + msg);
        }
    };
    /**
     * Field initialisers run before setUp, so this holds the handler from before any PaymentJoy
     * installed its CrashHandler. tearDown restores it from here.
     */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    private OrderServer server;
    private Activity activity;
    private PaymentJoy payment;

    @Before
    public void setUp() throws Exception {
        server = new OrderServer(APP_ID, 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        // The port is read back from the server rather than fixed. A test that replaces the server
        // must set this property again.
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        // HttpsURLConnections opened after this line use the socket factory the order server
        // supplies.
        HttpsURLConnection.setDefaultSSLSocketFactory(OrderServer.clientSocketFactory());
        // Application-level init must run before the activity and any PaymentJoy. The first test
        // checks that it passed APP_ID to VivoUnionSDK.
        PlatformVIVO1.onCreateOfApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.vivo.sdkplugin";
        // Pay checks for this package. payWithoutThePayPluginOrNetworkFailsWithoutPaying deletes
        // it to get the plugin-missing failure.
        shadowOf(activity.getPackageManager()).installPackage(plugin);
    }

    @After
    public void tearDown() {
        server.stop();
        // PaymentJoy replaces the default handler with CrashHandler, so without this line later
        // tests would inherit it.
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        // These statics outlive the test instance. Resetting them means each test starts with
        // login flag "1", unpaid and signed out.
        PaymentJoy.loginControl = "1";
        VivoUnionSDK.setPaid(false);
        VivoUnionSDK.setAccount(null, null, null);
    }

    /**
     * The flag is static and must be set before construction. Clearing results drops the init
     * message, so in the tests results.get(0) is the first pay or exit result.
     */
    private void start(String loginControl) {
        PaymentJoy.loginControl = loginControl;
        payment = new PaymentJoy(activity, callback);
        results.clear();
    }

    private static HashMap<String, String> paymentMap(String chargePoint) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("GAME_ID", "1");
        map.put("CHANNEL_ID", "vivo");
        map.put("YUNWEI_UID", "u1");
        map.put("CHARGE_POINT", chargePoint);
        // Only CHARGE_POINT varies between tests; the other three keys are fixed.
        return map;
    }

    /** Pays and runs the main looper until the callback has heard one result. */
    private String pay(String chargePoint) throws InterruptedException {
        int before = results.size();
        payment.pay(paymentMap(chargePoint), callback);
        // Right after the call, either a result has already arrived synchronously or inBilling
        // marks work still pending.
        assertTrue(PaymentJoy.inBilling || results.size() > before);
        // Each round advances the looper by 100 ms and sleeps 10 ms of real time so background
        // threads can answer. At most 500 rounds gives about 5 s of real waiting. The loop ends at
        // the first new result.
        for (int i = 0; i < 500 && results.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Every outcome, success or failure, must leave inBilling cleared.
        assertFalse(PaymentJoy.inBilling);
        // Returns the first result added by this pay. Tests that must rule out a second result
        // check results.size themselves.
        return results.get(before);
    }

    @Test
    public void applicationAndPlatformStartInitialiseTheSdksAndRecordTheStartTime() {
        // No start here, so the init callback is still the first entry.
        assertEquals(APP_ID, VivoUnionSDK.appId);
        payment = new PaymentJoy(activity, callback);
        assertEquals("100 初始化成功", results.get(0));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The start time is stored under startGameTimeSDK in the preferences named after the
        // package. A stored value of 0 would fail this check.
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getLong("startGameTimeSDK", 0) > 0);
    }

    @Test
    public void payOrdersTheChargePointAndReportsTheVivoPayResult() throws Exception {
        start("0");
        // The paid flag is false, so the order is placed but the pay reports failure.
        assertEquals("101 支付失败", pay("1"));
        assertEquals("60钻石", server.orders.get(0).get("orderTitle"));
        assertEquals("6", server.orders.get(0).get("orderAmount"));
        // Charge point "1" has order amount "6" and pay price "600", so the price is the amount
        // times 100. Charge point "2" below gives price "3000".
        assertEquals("600", VivoUnionSDK.lastPayInfo.price);

        VivoUnionSDK.setPaid(true);
        assertEquals("100 支付成功", pay("2"));
        assertEquals("3000", VivoUnionSDK.lastPayInfo.price);
    }

    @Test
    public void payWithoutThePayPluginOrNetworkFailsWithoutPaying() throws Exception {
        start("0");
        shadowOf(activity.getPackageManager()).deletePackage("com.vivo.sdkplugin");
        VivoUnionSDK.lastPayInfo = null;
        assertEquals("101 支付失败,未安装插件", pay("1"));
        // Flushes posted work so that a late pay call or second callback would show up in the next
        // two checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(VivoUnionSDK.lastPayInfo);
        assertEquals(1, results.size());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next pay report no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("101 网络不可用", pay("1"));
        // One order in total across both failed pays, so at least one of them stopped before
        // ordering.
        assertEquals(1, server.orders.size());
    }

    @Test
    public void forcedLoginIsCancelledOrLogsInAndResumesThePay() throws Exception {
        start("1");
        // With login forced and no account set, the login is cancelled and no order is made.
        assertEquals("101 支付前登录取消", pay("1"));
        assertTrue(server.orders.isEmpty());

        VivoUnionSDK.setAccount("player", "openid-7", "token");
        VivoUnionSDK.setPaid(true);
        // With an account set, the login succeeds and the same pay goes on to success. The open id
        // becomes both the SdkAPI uid and the pay's uid.
        assertEquals("100 支付成功", pay("1"));
        assertEquals("openid-7", SdkAPI.getUid());
        assertEquals("openid-7", VivoUnionSDK.lastPayInfo.uid);
        assertEquals(1, PlatformVIVO1.pre.getInt("islogin", 0));

        // A later login cancelled, with no pay waiting for it, is no pay's failure.
        VivoUnionSDK.setAccount(null, null, null);
        VivoUnionSDK.login(activity);
        // The cancelled login adds nothing: there are still only the cancel and the success from
        // the two pays.
        assertEquals(2, results.size());
    }

    @Test
    public void refusedOrUnreachableOrderFails() throws Exception {
        start("0");
        server.stop();
        server = new OrderServer("another-app", 0);
        // The new server has a new port, so the proxy must point at it again.
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        String refused = pay("1");
        assertTrue(refused, refused.startsWith("101 下单失败"));
        // The message text after the prefix is the server's JSON answer. Here its status is 0.
        assertEquals(0, new JSONObject(refused.substring("101 下单失败".length())).getInt("status"));

        // With no server listening, the request throws, and the failure message starts with
        // "Exception".
        server.stop();
        String failed = pay("1");
        assertTrue(failed, failed.startsWith("101 支付失败 Exception"));
    }

    @Test
    public void exitIsReportedOnlyWhenConfirmed() {
        start("0");
        VivoUnionSDK.setExitConfirm(false);
        payment.exitGame(callback);
        // An exit the player does not confirm reports nothing.
        assertTrue(results.isEmpty());
        VivoUnionSDK.setExitConfirm(true);
        payment.exitGame(callback);
        // A confirmed exit reports code 100 with an empty message.
        assertEquals("100 ", results.get(0));
    }

    /**
     * Scans the Payment log from newest to oldest for the first message starting with "{". A test
     * that crashes several times therefore always reads its latest line.
     */
    private static JSONObject crashLine() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Payment");
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith("{")) {
                return new JSONObject(logs.get(i).msg);
            }
        }
        throw new AssertionError("no crash line");
    }

    /**
     * A throw on a fresh thread goes to the default uncaught handler instead of failing the test.
     * The 5 s join and isAlive check fail the test if the handler hangs.
     */
    private static void crashOffTheMainThread(Runnable crash) throws InterruptedException {
        Thread thread = new Thread(crash);
        thread.start();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void crashOffTheMainThreadIsLoggedAsOneJsonLineAndGoesOnToThePreviousHandler() throws Exception {
        final List<Throwable> previous = new CopyOnWriteArrayList<Throwable>();
        // Installed before PaymentJoy so that CrashHandler takes it as the handler to pass crashes
        // on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> previous.add(ex));
        start("0");
        // A second instance is built on purpose. The earlier handler must still get the crash
        // exactly once, as checked at the end.
        new PaymentJoy(activity, callback);
        crashOffTheMainThread(() -> {
            throw new IllegalStateException("billing broke");
        });
        JSONObject line = crashLine();
        assertTrue(line.getString("CMError").contains("billing broke"));
        // inBilling is logged as the string "false", not a JSON boolean.
        assertEquals("false", line.getString("inBilling"));
        for (String key : new String[] {"versionCode", "uid", "availMem", "max", "Runningtime", "crashTime"}) {
            assertTrue(key, line.has(key));
        }
        // Running time is measured from the start time this test's PaymentJoy just recorded, so it
        // must be small.
        assertTrue(line.getLong("Runningtime") < 60000);
        assertEquals(1, previous.size());
    }

    @Test
    public void crashIsKeyedByTheFirstMatchingCategory() throws Exception {
        start("0");
        String[][] cases = {
                {"GameInterface in joym.PaymentSdkV2", "CMError"},
                {"EgamePay", "CTError"},
                {"UniPay", "CUError"},
                {"mmiap", "MMError"},
                {"PaymentSdkV2.PaymentJoy", "PaymentError"},
                {"SdkAPI", "GameCenterError"},
                {"bytedance", "TOUTIAO"},
                {"other", "unknown"}};
        for (final String[] c : cases) {
            final Throwable ex = new RuntimeException(c[0]);
            // With no stack frames, only the message text can match a category. For example,
            // "UniPay" must yield the key CUError, and "other" falls through to unknown.
            ex.setStackTrace(new StackTraceElement[0]);
            // Calls the singleton's handler directly, on a separate thread, so no real exception
            // is thrown.
            crashOffTheMainThread(() -> CrashHandler.getInstance().uncaughtException(Thread.currentThread(), ex));
            assertTrue(c[1], crashLine().has(c[1]));
        }
    }

    @Test
    public void hasSdCardOnlyForAReadWriteMount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(CrashHandler.hasSdCard(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // A read-only mount counts as no SD card.
        assertFalse(CrashHandler.hasSdCard(activity));
    }

    /**
     * Depth-first, parent before children, so indexes into found follow the order of the view
     * tree.
     */
    private static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Shows the dialog, clicks its index-th image button and answers what the listener heard. */
    private int clickLoginDialog(int buttonNum, int index, int buttons) {
        // A one-element array lets the lambda write the result; -1 means the listener was never
        // called.
        final int[] heard = {-1};
        new VivoLoginDialog(activity, buttonNum, "notice text", result -> heard[0] = result).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        List<TextView> texts = new ArrayList<TextView>();
        find(root, TextView.class, texts);
        assertTrue(texts.stream().anyMatch(text -> "notice text".contentEquals(text.getText())));
        List<ImageView> found = new ArrayList<ImageView>();
        find(root, ImageView.class, found);
        // Every image in the dialog is counted, not just the buttons. The caller passes the
        // expected total.
        assertEquals(buttons, found.size());
        found.get(index).performClick();
        // Any button click must dismiss the dialog.
        assertFalse(dialog.isShowing());
        return heard[0];
    }

    @Test
    public void loginDialogButtonsDismissItAndTellTheListener() {
        // buttonNum 2 gives three images: the first reports 2 and the second reports 1. buttonNum
        // 1 gives two images, and the second reports 0.
        assertEquals(2, clickLoginDialog(2, 0, 3));
        assertEquals(1, clickLoginDialog(2, 1, 3));
        assertEquals(0, clickLoginDialog(1, 1, 2));
    }
}
