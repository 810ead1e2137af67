/*
 * Runs a game's startup and one pay end to end in a single test. It installs the pay plugin
 * package, signs in an account, puts up an interstitial and starts the local order server as the
 * HTTPS proxy. It then runs the application init and builds GameActivity, shows ad 0 and pays for
 * charge point 1. GameActivity.onCreate initialises VIVOManager with one interstitial id and
 * builds PaymentJoy, and both listeners only print. Nothing is asserted: the test passes unless a
 * call throws, and outcomes show only in the printed lines.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.VIVOManager;
import com.games.gp.sdks.ad.models.PushType;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.model.PlatformVIVO1;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import orderserver.OrderServer;

/**
 * The game's part, run by Robolectric (see README): the Application and Activity starts, one
 * interstitial on the ad stand-in and one pay against the order-server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's activity. */
    public static class GameActivity extends Activity {
        /**
         * Package-private so that the test can call pay on the activity's instance.
         */
        PaymentJoy payment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Map<PushType, List<String>> adIds = new HashMap<PushType, List<String>>();
            // The same id that run puts up with VivoAdManager.putUp before the activity starts.
            adIds.put(PushType.AD, Arrays.asList("interstitial-1"));
            VIVOManager.getInstance().Init(this, "vivo-app-1", adIds, new BaseChannel.AdListener() {
                public void OnAdLoaded(PushType type, String adId) {
                    System.out.println("ad listener: OnAdLoaded " + type + " " + adId);
                }

                public void OnAdPlayError(PushType type, String adId, String msg) {
                    System.out.println("ad listener: OnAdPlayError " + type + " " + adId + " " + msg);
                }

                public void OnAdCompletion(PushType type, String adId) {
                    System.out.println("ad listener: OnAdCompletion " + type + " " + adId);
                }
            });
            // Created after the ad init; the start callback only prints the init result.
            payment = new PaymentJoy(this, new PaymentCallback() {
                public void onCallback(int code, String msg, String data) {
                    System.out.println("payment start: " + code + " " + msg);
                }
            });
        }
    }

    @Test
    public void run() throws Exception {
        // The device: the vivo pay plugin is installed and the player signs in with this account.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.vivo.sdkplugin";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
        VivoUnionSDK.setAccount("player", "openid-1", "token-1");
        VivoAdManager.putUp("interstitial-1", "interstitial");
        // The same app id PaymentTest uses. The server's port is read back for the proxy setting.
        OrderServer orders = new OrderServer("100000001", 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(orders.getPort()));
        // Must be set before any HTTPS connection is opened, so the pay's order request uses it.
        HttpsURLConnection.setDefaultSSLSocketFactory(OrderServer.clientSocketFactory());

        // Application-level init runs before the activity is built, matching the order the tests
        // use.
        PlatformVIVO1.onCreateOfApplication(RuntimeEnvironment.getApplication());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        VIVOManager.getInstance().ShowAd(0);
        // Runs work posted to the main looper by ShowAd before the pay starts.
        shadowOf(Looper.getMainLooper()).idle();

        HashMap<String, String> paymentMap = new HashMap<String, String>();
        paymentMap.put("GAME_ID", "1");
        paymentMap.put("CHANNEL_ID", "vivo");
        paymentMap.put("YUNWEI_UID", "u1");
        paymentMap.put("CHARGE_POINT", "1");
        final AtomicBoolean done = new AtomicBoolean();
        // Charge point "1" corresponds to the 6-amount order in PaymentTest. The callback only
        // prints and marks the pay done.
        game.payment.pay(paymentMap, new PaymentCallback() {
            public void onCallback(int code, String msg, String data) {
                System.out.println("pay callback: " + code + " " + msg);
                done.set(true);
            }
        });
        // Up to 300 rounds of 100 ms looper time plus 10 ms real sleep, about 3 s of real waiting.
        // A missing callback only ends the loop; it does not fail the test.
        for (int i = 0; i < 300 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Stops the server only after the loop; a throw earlier in the test skips this line.
        orders.stop();
    }
}
