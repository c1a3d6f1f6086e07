package starts;

import android.app.Application;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.sdk.Config;
import com.quarorix.in.sdk.QuarorixInSDK;
import com.quarorix.in.sdk.TokenProvider;

/**
 * The host app's part of the print shop SDK: it sets the SDK up once, before the shop's entry
 * screen (com.quarorix.in.activity.QuarorixInEntryActivity) is started. It hands in no album
 * provider (the picker shows the phone's photos) and no payment ability (WeChat pay is then
 * unsupported; Alipay is the SDK's own).
 */
public final class PrintShopHost {
    /** The host's own APK, offered by the shop when a product needs a newer app. */
    public static final String UPGRADE_APK_URL = "https://api.camera.example/download/loftcam-3.7.0.apk";

    private PrintShopHost() {
    }

    /**
     * appId is the shop's app id; a negative one is invalid and the entry screen stops.
     */
    public static void setUp(Application application, int appId) {
        QuarorixInApplication shop = QuarorixInApplication.getInstance();
        shop.setApplication(application);
        shop.setAppId("loftercam");
        shop.setDeviceId("example-device-0001");
        shop.setChannelId(UPGRADE_APK_URL);
        shop.setThemeType(0);
        shop.setSourceTag("印品");
        shop.setTokenProvider(new TokenProvider() {
            @Override
            public String getTokenSync() {
                // stand-in for the host's sign-in: the token it holds for its user
                return "host-token";
            }
        });
        // The config saved by an earlier run keeps the shop's own state (product type, pick slot).
        Config config = QuarorixInSDK.isInitConfig() ? QuarorixInSDK.getInstance().getConfig() : new Config();
        config.setAppId(appId);
        config.setMarket("official");
        config.setUserId("host-user-1");
        shop.setConfig(config);
        shop.initialize();
    }
}
