/*
 * Tests the rules of the tmelib ad layer: interstitial order by priority and increment, the lookup
 * of unit ids, parsing of the settings document and per-network switches. The interstitial test
 * builds its own InterstitialManager from a live SettingsServer response. handler counts loads,
 * shows and closes, and showAndWait shows one placement, then waits until that ad has closed and a
 * replacement has loaded. The other two tests call AdIdentifiers, SettingsProvider.parse and
 * AdvertisingManager directly, without a server.
 */
package com.dramerio.tmelib;

import static com.dramerio.tmelib.TmeAppCompatActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dramerio.settingsserver.SettingsServer;
import com.dramerio.tmelib.internal.advertising.AdIdentifiers;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialAdHandler;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialFactory;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialManager;
import com.dramerio.tmelib.internal.settings.AdSettings;
import com.dramerio.tmelib.internal.settings.SettingsProvider;
import com.pelderen.livewallpaper.AppTesting;
import com.pelderen.livewallpaper.tb_wallpaper.MainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TmeLibRulesTest {
    /**
     * Entries are "placement:adName", in the order shown.
     */
    private final List<String> shown = new ArrayList<>();
    /**
     * Counts every onLoaded, including the reloads that follow each close.
     */
    private int loaded;
    private int closed;

    @After
    public void tearDown() throws Exception {
        AppTesting.forgetPicasso();
    }

    /**
     * Only loads, shows and closes are counted; the other hooks are left empty.
     */
    private final InterstitialAdHandler handler = new InterstitialAdHandler() {
        public void onLoaded(String name) {
            loaded++;
        }

        public void onShow(String name, String placement) {
            shown.add(placement + ":" + name);
        }

        public void onFailedToLoad(String reason, String name) {
        }

        public void onClosed(String placement) {
            closed++;
        }

        public void onAllLoaded() {
        }

        public void onAllClosed() {
        }

        public void onIdle() {
        }
    };

    private void showAndWait(InterstitialManager manager, String placement) throws Exception {
        // The close count this show must reach.
        final int closes = closed + 1;
        manager.show(placement, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two ads load at first and one more after each close. After the first show
                // closes=1 and loaded must be 3, so the replacement is in before the next show
                // starts.
                return closed == closes && loaded == closes + 2;
            }
        });
    }

    /** Served: facebook priority 1, admob 2, both increment 2; page-2 allows admob only, page-4 facebook only. */
    @Test
    public void interstitialsGoByPriorityAndIncrementWithinEachPlacementsNetworks() throws Exception {
        SettingsServer server = SettingsServer.start();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final AdSettings adSettings = new AdSettings(TmeLib.getConfig());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits until the server's settings response is available, so the manager is
                    // built only after the answer is in.
                    return SettingsProvider.getInstance().getResponse(activity, adSettings) != null;
                }
            });
            InterstitialManager manager = InterstitialFactory.create(activity, adSettings, handler, new TmeLocalyticsAdapter());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Two loads: one ad per network served.
                    return loaded == 2;
                }
            });
            // Facebook, with the lower priority number, is ad 0.
            assertEquals("facebook", manager.getAd(0).getName());

            // an unknown key maps to "null", and a "null" unit id adds no ad
            manager.loadFacebook(AdIdentifiers.getIdentifier("no-such-key"));
            // The count stays at the two ads that were served.
            assertEquals(2, manager.getAdCount());

            // The first page-1 show takes facebook; with increment 2 the second page-1 show moves
            // on to admob. page-2 and page-4 each allow a single network, so they show it whatever
            // their position.
            showAndWait(manager, "customize-page-1");
            showAndWait(manager, "customize-page-1");
            showAndWait(manager, "customize-page-2");
            showAndWait(manager, "customize-page-4");
            assertEquals("[customize-page-1:facebook, customize-page-1:admob, customize-page-2:admob, customize-page-4:facebook]",
                    shown.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void adIdentifiersMapNetworkKeysToUnitIds() {
        // The same id the start page banner displays.
        assertEquals("14073_8046001", AdIdentifiers.getIdentifier("fb-1"));
        assertTrue(AdIdentifiers.getIdentifier("admob-1").startsWith("ca-app-pub-"));
        assertEquals("null", AdIdentifiers.getIdentifier("no-such-key"));
        // A null key also gives the string "null", not a Java null.
        assertEquals("null", AdIdentifiers.getIdentifier(null));
    }

    @Test
    public void settingsDocumentParsesIntoCustomSettingsAndAdConfig() {
        // A minimal document: "custom" fills CustomSettings, and "ad-config" holds the networks
        // and placements of the ad layer.
        String json = "{\"custom\": {\"apply_to_package\": \"com.example.keyboard\","
                + " \"store-data\": {\"keys\": [{\"name\": \"Keys\", \"url\": \"http://127.0.0.1/k.zip\"}]},"
                + " \"promoted_themes\": [{\"theme_name\": \"Theme\", \"googleplay_url\": \"market://x\"}]},"
                + " \"ad-config\": {\"networks\": [{\"key\": \"fb-1\", \"network\": \"facebook\", \"priority\": 3, \"increment\": 4}],"
                + " \"placements\": [{\"name\": \"open\", \"ad-name\": \"facebook\", \"networks\": [\"facebook\"]}]}}";
        // CustomSettings.class tells the parser which type to build for the "custom" part.
        AdSettings.SettingsResponse response = SettingsProvider.parse(json, CustomSettings.class);

        CustomSettings custom = (CustomSettings) response.customSettings;
        assertEquals("com.example.keyboard", custom.applyToPackage);
        assertEquals("http://127.0.0.1/k.zip", custom.storeData.keyList.get(0).zipUrl);
        assertEquals("market://x", custom.promotedThemes.get(0).install_url);

        AdSettings.NetworkEntry network = response.adConfig.networks.get(0);
        // Joining the four fields into one string lets a single assert check all of them.
        assertEquals("fb-1 facebook 3 4", network.key + " " + network.network + " " + network.priority + " " + network.increment);
        assertEquals("facebook", response.adConfig.placements.get(0).adName);
        assertEquals("[facebook]", response.adConfig.placements.get(0).networks.toString());

        // the networks listed switch advertising on per network
        AdvertisingManager.getInstance().applyConfig(response.adConfig);
        assertTrue(AdvertisingManager.getInstance().isFacebookEnabled());
        // Admob does not appear in the networks list, and it ends up disabled.
        assertFalse(AdvertisingManager.getInstance().isAdmobEnabled());
    }
}
