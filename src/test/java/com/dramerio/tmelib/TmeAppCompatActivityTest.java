/*
 * Robolectric tests of MainActivity's settings and ad entry points, run against a local
 * SettingsServer started for each test. Each test starts the activity and calls getCustomSettings,
 * loadBanner, showInterstitial or getFacebookNativeManager. Callback results are collected in
 * results and callback names in events. The answers depend on HTTP calls, so waitFor advances the
 * main looper in steps until a condition holds. The last test stops the server first, to check
 * that every kind of callback still fires.
 */
package com.dramerio.tmelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dramerio.settingsserver.SettingsServer;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.pelderen.livewallpaper.AppTesting;
import com.pelderen.livewallpaper.tb_wallpaper.MainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TmeAppCompatActivityTest {
    private SettingsServer server;
    /**
     * Filled by collect() callbacks in the order the answers arrive.
     */
    private final List<Object> results = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = SettingsServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppTesting.forgetPicasso();
    }

    /** Runs the main looper (and the clock) until the condition holds, while the HTTP calls answer. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds, each with 50 ms of looper time and 10 ms of real sleep: 20 s of
        // simulated time and about 4 s of wall time. If the condition never holds, the final
        // assert fails the test.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private MainActivity start() {
        // setup takes the activity through its whole start-up, so any requests made during
        // start-up are already under way when the test begins.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private TmeResultCallback<Object> collect() {
        return new TmeResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                results.add(result);
            }
        };
    }

    private Callable<Boolean> answered(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ">=" rather than "==", so answers beyond the expected count don't keep the wait
                // going.
                return results.size() >= count;
            }
        };
    }

    private TmeBannerConfig banner(String location, ViewGroup container) {
        // The callbacks only log "banner ready" or "banner error", so tests can check which one
        // fired.
        return new TmeBannerConfig().setLocation(location).setContainer(container).setCallback(new TmeBannerCallback() {
            @Override
            public void onReady() {
                events.add("banner ready");
            }

            @Override
            public void onError() {
                events.add("banner error");
            }
        });
    }

    private TmeInterstitialCallback interstitial() {
        return new TmeInterstitialCallback() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }

            @Override
            public void onError() {
                events.add("error");
            }
        };
    }

    @Test
    public void customSettingsComeFromTheSettingsServer() throws Exception {
        MainActivity activity = start();
        // The raw cast lets the Object-collecting callback be passed where a typed callback is
        // expected.
        activity.getCustomSettings((TmeResultCallback) collect());
        waitFor(answered(1));

        CustomSettings settings = (CustomSettings) results.get(0);
        // These counts and values describe the settings document that SettingsServer serves.
        assertEquals(2, settings.storeData.bgList.size());
        assertEquals(2, settings.storeData.keyList.size());
        assertEquals(3, settings.promotedThemes.size());
        assertTrue(settings.keyboards.contains("com.jb.emoji.gokeyboard"));
        assertEquals("com.redraw.keyboard", settings.applyToPackage);
        // Store zip urls point at the local server.
        assertTrue(settings.storeData.keyList.get(0).zipUrl.startsWith(server.url("/store/")));
    }

    @Test
    public void bannerFillsItsContainerWhereANetworkIsConfiguredAndErrsElsewhere() throws Exception {
        final MainActivity activity = start();
        // the start page asks for the "Loader" banner, configured with facebook
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findViewById returns null until the container exists, so that case is polled
                // past rather than failing.
                ViewGroup container = (ViewGroup) activity.findViewById(R.id.banner_container);
                return container != null && container.getVisibility() == View.VISIBLE && container.getChildCount() > 0;
            }
        });
        ViewGroup loader = (ViewGroup) activity.findViewById(R.id.banner_container);
        // The banner's first child holds a TextView showing the unit id, the same value
        // AdIdentifiers returns for fb-1.
        TextView bannerText = (TextView) ((ViewGroup) loader.getChildAt(0)).getChildAt(0);
        assertEquals("14073_8046001", bannerText.getText().toString());

        FrameLayout container = new FrameLayout(activity);
        activity.loadBanner(banner("main", container));
        // An unknown location should end in onError.
        activity.loadBanner(banner("no-such-location", new FrameLayout(activity)));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The two callbacks may arrive in either order, so the check below tests
                // membership, not position.
                return events.size() == 2;
            }
        });
        assertTrue(events.contains("banner ready") && events.contains("banner error"));
        // The ready banner added exactly one view to its container.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void interstitialShowsTheLoadedAdAndClosesOrErrsForAnUnknownPlacement() throws Exception {
        MainActivity activity = start();
        activity.getCustomSettings((TmeResultCallback) collect());
        waitFor(answered(1));
        // Runs whatever the settings answer queued on the main looper before the interstitial is
        // requested.
        shadowOf(Looper.getMainLooper()).idle();

        activity.showInterstitial("customize-page-1", interstitial());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("closed");
            }
        });
        // "show" must be the first event, ahead of "closed".
        assertEquals("show", events.get(0));
        assertTrue(!events.contains("error"));

        events.clear();
        activity.showInterstitial("no-such-placement", interstitial());
        shadowOf(Looper.getMainLooper()).idle();
        // For an unknown placement, error comes before closed, and one idle of the main looper is
        // enough for both.
        assertEquals("[error, closed]", events.toString());
    }

    @Test
    public void facebookNativeManagerLoadsNatives() throws Exception {
        MainActivity activity = start();
        activity.getFacebookNativeManager("WpList", (TmeResultCallback) collect());
        waitFor(answered(1));
        // The manager arrives through the Object-typed callback, hence the cast.
        NativeAdsManager manager = (NativeAdsManager) results.get(0);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdError(AdError error) {
                events.add("error");
            }
        });
        manager.loadAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded]", events.toString());
        assertTrue(manager.isLoaded() && manager.getUniqueNativeAdCount() > 0);
        assertNotNull(manager.nextNativeAd().getAdTitle());
    }

    @Test
    public void callbacksStillComeWhenTheServerIsDown() throws Exception {
        // The url is saved before stopping the server and then set as SettingsServer.URL_PROPERTY,
        // so the app fetches from an address where nothing answers.
        String url = server.url("/settings");
        server.stop();
        System.setProperty(SettingsServer.URL_PROPERTY, url);
        MainActivity activity = start();
        activity.getCustomSettings((TmeResultCallback) collect());
        activity.getFacebookNativeManager("WpList", (TmeResultCallback) collect());
        activity.loadBanner(banner("Loader", new FrameLayout(activity)));
        activity.showInterstitial("customize-page-1", interstitial());
        // Only two results are awaited, the settings and the native manager, and both arrive as
        // null.
        waitFor(answered(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(results.get(0));
        assertNull(results.get(1));
        assertTrue(events.remove("banner error")); // it comes when the fetch fails, before or after the other two
        // Once the banner error is removed, a known placement still reports error and then closed
        // when no settings arrived.
        assertEquals("[error, closed]", events.toString());
    }
}
