/*
 * Tests preview rendering, the image cache and the events cache as standalone parts, without an
 * activity. A proxy GL10 that returns null for every call lets the renderer's frame callbacks run
 * with no GL context. Native graphics mode keeps real pixel storage for the bitmap round trip. The
 * events test registers a collector on the default EventBus and unregisters it in a finally block
 * so later tests don't receive its events.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.dramerio.settingsserver.SettingsServer;
import com.pelderen.livewallpaper.AppTesting;
import com.pelderen.livewallpaper.CachedImages;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent.Group;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.EventsCache;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSystem;
import com.squareup.picasso.Picasso;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Bitmap's pixel bytes as on a device
public class WallpaperPartsTest {
    /**
     * Application context shared by the tests; files go into its files directory.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void resetPicasso() throws Exception {
        AppTesting.forgetPicasso();
    }

    @Test
    public void previewAddsUpdatesAndRemovesSystemsThroughUpdate() {
        GLPreviewBase preview = new GLPreviewBase(mContext);
        final List<String> calls = new ArrayList<>();
        GLSystem system = new GLSystem() {
            public void onSurfaceCreated(GL10 gl) { calls.add("created"); }
            public void onSurfaceChanged(GL10 gl, int w, int h) { calls.add("changed " + w + "x" + h); }
            public void update(GL10 gl, float dt) { calls.add("update"); }
            public void onAfterBkgDraw(GL10 gl) { calls.add("bkg"); }
            public void onBeforeWaterDraw(GL10 gl) { calls.add("beforeWater"); }
            public void onAfterWaterDraw(GL10 gl) { calls.add("afterWater"); }
            public void onAfterDraw(GL10 gl) { calls.add("after"); }
        };
        // Every GL call returns null, which is fine for void methods; one returning a primitive
        // would throw a NullPointerException when unboxed.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);
        // The size is set before the system is added, so the system later receives the stored
        // 320x480.
        preview.mRenderer.onSurfaceChanged(gl, 320, 480);
        preview.addSystem(system);
        // Adding a system calls nothing right away; its setup waits for the next frame.
        assertTrue(calls.isEmpty());

        preview.mRenderer.onDrawFrame(gl);
        // On its first frame a system gets created and changed, then update and the draw hooks in
        // this order.
        assertEquals(Arrays.asList("created", "changed 320x480", "update", "bkg", "beforeWater", "afterWater", "after"), calls);
        calls.clear();
        // After removal, the next frame calls nothing on the system.
        preview.removeSystem(system);
        preview.mRenderer.onDrawFrame(gl);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aTouchWhileTheRenderThreadAddsASystemGoesThroughTheSystemsOfThatMoment() throws Exception {
        final GLPreviewBase preview = new GLPreviewBase(mContext);
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);
        // Stands in for the render thread running a frame while a touch is being handled.
        final Thread frame = new Thread(() -> preview.mRenderer.onDrawFrame(gl)); // the render thread's next frame
        final List<String> touches = new ArrayList<>();
        preview.addSystem(new GLSystem() {
            public void onTouch(MotionEvent event) {
                touches.add("first");
                frame.start(); // adds the second system while the touch goes through the systems
                try {
                    // join(500) bounds the wait, so the touch cannot block forever even if the
                    // frame stalls.
                    frame.join(500);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // This frame moves the first system into the active list before any touch.
        preview.mRenderer.onDrawFrame(gl);
        // The second system stays pending until the frame thread runs during the touch.
        preview.addSystem(new GLSystem() {
            public void onTouch(MotionEvent event) { touches.add("second"); }
        });
        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        frame.join();
        // Only "first" is recorded: the touch went over the systems that existed when it began,
        // although the frame added the second one meanwhile.
        assertEquals(Arrays.asList("first"), touches);
    }

    @Test
    public void cachedImageRoundTripsAndHueTransformRecolours() throws Exception {
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        image.setPixel(0, 0, Color.rgb(200, 100, 200)); // red = blue: the host's byte order (BGRA) differs from a device's
        image.setPixel(1, 0, Color.rgb(10, 20, 30));
        File file = new File(mContext.getFilesDir(), "image");
        CachedImages.saveBitmap(file, image);
        // Two pixels at four bytes each plus eight more bytes: 2*4+8 = 16.
        assertEquals(4 * 2 + 8, file.length());
        Bitmap read = CachedImages.getBitmapFromFile(file);
        assertEquals(image.getPixel(0, 0), read.getPixel(0, 0));
        assertEquals(image.getPixel(1, 0), read.getPixel(1, 0));

        File same = new File(mContext.getFilesDir(), "same");
        // A hue shift of 0 with both factors at 1 keeps each channel within 1 of the original.
        CachedImages.hueTransform(file, same, 0, 1, 1);
        int pixel = CachedImages.getBitmapFromFile(same).getPixel(0, 0);
        assertEquals(200, Color.red(pixel), 1);
        assertEquals(100, Color.green(pixel), 1);
        assertEquals(200, Color.blue(pixel), 1);

        File gray = new File(mContext.getFilesDir(), "gray");
        // A second factor of 0 turns the pixel grey: 0.299*200 + 0.587*100 + 0.114*200 = 59.8 +
        // 58.7 + 22.8 = 141.3, which becomes 141.
        CachedImages.hueTransform(file, gray, 90, 0, 1);
        pixel = CachedImages.getBitmapFromFile(gray).getPixel(0, 0);
        assertEquals(141, Color.red(pixel)); // .299 r + .587 g + .114 b
        assertEquals(141, Color.green(pixel));
        assertEquals(141, Color.blue(pixel));
        assertEquals(255, Color.alpha(pixel));

        SettingsServer server = SettingsServer.start(); // only the last url is uncached: it is downloaded
        try {
            String[] urls = {server.url("/cached.png"), server.url("/last.png")};
            // Caching the first URL beforehand leaves only the second one to download.
            CachedImages.saveToCache(urls[0], image);
            assertTrue(CachedImages.download(urls, Picasso.Priority.HIGH, Picasso.Priority.LOW));
            // The download runs in the background, so the test waits for the cache to finish
            // before reading the file.
            AppTesting.waitFor(() -> !CachedImages.isWorking());
            // The served image is 16 pixels wide, which shows the file came from the server and
            // not from the 2-pixel bitmap.
            assertEquals(16, CachedImages.getBitmapFromFile(CachedImages.getFile(urls[1])).getWidth());
        } finally {
            server.stop();
        }
    }

    /**
     * Serializable so the events cache can write the event's data to the file and read it back.
     */
    public static class Data implements Serializable {
        String value;

        Data(String value) {
            this.value = value;
        }
    }

    /**
     * EventBus subscriber that records posted selection events in arrival order.
     */
    public static class Collector {
        final List<ItemSelectedEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(ItemSelectedEvent event) {
            events.add(event);
        }
    }

    private static ItemSelectedEvent event(String name, Group group) {
        // The URL and data are derived from the name, so every field can be checked after a
        // reload.
        return new ItemSelectedEvent(name, "http://127.0.0.1/" + name, null, null, new Data(name + "-data"), group);
    }

    @Test
    public void eventsCacheSavesAndPostsStartUpBeforeSeeMoreOrOneGroup() {
        File file = new File(mContext.getFilesDir(), "events");
        EventsCache cache = new EventsCache(file);
        // The same start-up event is added twice to check that it comes back only once.
        ItemSelectedEvent startUp = event("a", Group.PAGE_START_UP);
        cache.add(event("b", Group.PAGE_SEE_MORE));
        cache.add(startUp);
        cache.add(startUp);
        cache.add(event("c", Group.PAGE_GALLERY));
        assertTrue(cache.save());

        Collector collector = new Collector();
        EventBus.getDefault().register(collector);
        try {
            // Each load uses a new cache over the saved file, so only what save() wrote is posted.
            assertTrue(new EventsCache(file).loadAndPost(Data.class, Group.LOAD_ALL));
            assertEquals(2, collector.events.size());
            // The start-up event is posted first although it was added after the see-more one; the
            // gallery event is not posted for LOAD_ALL.
            assertEquals("a", collector.events.get(0).name);
            assertEquals("a-data", ((Data) collector.events.get(0).data).value);
            assertEquals("http://127.0.0.1/b", collector.events.get(1).url);

            collector.events.clear();
            // Loading with one group posts only that group's event.
            new EventsCache(file).loadAndPost(Data.class, Group.PAGE_GALLERY);
            assertEquals(1, collector.events.size());
            assertEquals("c", collector.events.get(0).name);
        } finally {
            EventBus.getDefault().unregister(collector);
        }
    }
}
