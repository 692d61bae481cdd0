/*
 * Robolectric tests of the keyboard-theme apply flow in MainActivity and of the BaseUtilities and
 * Utilities file helpers it uses. Each test starts its own settings server. applyFromStep4 walks
 * the activity from the start page through steps 2 to 4 and taps apply, polling with waitFor
 * because pages and store items load asynchronously. The theme zip written under getThemePath is
 * read back into a map of names to text, so its resources.json order, its description.json, and
 * the broadcast and activity start that follow can be checked. The helper tests feed hand-written
 * files, or a zip served by a local HttpServer, straight to combineJsonRes, makeDescription,
 * zipFileAtPath and loadCustomResourceZip.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static com.pelderen.livewallpaper.AppTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.settingsserver.SettingsServer;
import com.dramerio.tmelib.TmeLib;
import com.pelderen.livewallpaper.AppTesting;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseUtilities;
import com.pelderen.livewallpaper.tb_wallpaper.keyboard.KeyboardUtils;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApplyKeyboardTest {
    /**
     * The keyboard package the flow checks for: with it installed, apply writes the zip; without
     * it, a download dialog appears.
     */
    private static final String REDRAW = "com.redraw.keyboard";
    private SettingsServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    /**
     * Set only by the failed-download test; applyFromStep4 then stops the server just before
     * apply, so the store background can't be fetched.
     */
    private boolean mServerDownAtApply;

    @Before
    public void setUp() {
        mServer = SettingsServer.start();
        // The theme files and the zip are written under external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // mController stays null in the tests that call the helpers directly and never build the
        // activity.
        if (mController != null) mController.pause().stop().destroy(); // its pages leave the EventBus
        mServer.stop();
        // BaseApp sets Picasso's singleton at each app start, so it is cleared for the next test's
        // app.
        AppTesting.forgetPicasso();
    }

    /** Installs an app with a launcher activity. */
    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the name that lists and dialogs read for the app, for example the "GO
        // Keyboard" row.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A MAIN/LAUNCHER filter on pkg.Main makes the package show up as launchable, which the
        // test at the end of applying relies on when it expects Redraw's activity to be started.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private Fragment page(int container) {
        // Pages are child fragments of the fragment tagged "PagerFragment", looked up by container
        // id.
        Fragment pager = mActivity.getSupportFragmentManager().findFragmentByTag("PagerFragment");
        return pager.getChildFragmentManager().findFragmentById(container);
    }

    private View item(String name) {
        RecyclerView items = (RecyclerView) page(R.id.items_container).getView();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the name, ignoring case; when
        // nothing is loaded yet, found.get(0) throws, which waitFor's check counts as false.
        items.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Returns the whole row holding the matched text, so a click lands on the item itself.
        return items.findContainingItemView(found.get(0));
    }

    /** Goes from the start page to step 4 (choosing the store background named, if any) and taps apply. */
    private void applyFromStep4(final String background) throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // btn_cont leaves the start page for the customize steps.
        mActivity.findViewById(R.id.btn_cont).performClick();
        waitFor(() -> item("Background 2") != null);
        // MainActivity.onCreate's reset to the default theme, again now that the preview listens (a test before may
        // have left a store choice in the static state)
        KeyboardUtils.setBackground(null);
        KeyboardUtils.setKeys(null);
        // Clicking a store item chooses its background; with null the default theme stays.
        if (background != null) item(background).performClick();
        // Each click is followed by waiting for the next title, because clicking before the page
        // changes would press the old page's button.
        for (final String step : new String[]{"Step 2", "Step 3", "Step 4"}) {
            page(R.id.fragment_customize_container).getView().findViewById(R.id.next_btn).performClick();
            waitFor(() -> ((TextView) page(R.id.fragment_customize_container).getView().findViewById(R.id.title))
                    .getText().toString().startsWith(step));
        }
        assertTrue(page(R.id.fragment_customize_container) instanceof ApplyKeyboard);
        if (mServerDownAtApply) mServer.stop();
        page(R.id.fragment_customize_container).getView().findViewById(R.id.apply_btn).performClick();
        // Runs what the apply click posted; each test waits for the results it needs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String zipPath() {
        // The zip is named after the package with its dots removed, for example "a.b.c" becomes
        // "abc.zip".
        return BaseUtilities.getThemePath(mActivity) + "/" + mActivity.getPackageName().replace(".", "") + ".zip";
    }

    private static Map<String, String> unzipped(String path) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipFile zip = new ZipFile(path)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                // Every entry is decoded as UTF-8; images come out garbled, but only entry names
                // and JSON text are compared.
                entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    private static String ids(JSONArray resources) throws Exception {
        StringBuilder ids = new StringBuilder();
        // Ids are joined with a trailing space, for example [{"id":"b1"},{"id":"f1"}] gives "b1 f1
        // ".
        for (int i = 0; i < resources.length(); i++) ids.append(resources.getJSONObject(i).getString("id")).append(' ');
        return ids.toString();
    }

    @Test
    public void applyWritesTheThemeZipAndBroadcastsItsPath() throws Exception {
        install(REDRAW, "Redraw Keyboard");
        applyFromStep4(null);
        // Done means the zip exists and the latest dialog is a MaterialDialog showing the done
        // text.
        waitFor(() -> new File(zipPath()).exists() && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .equals(mActivity.getString(R.string.keyboard_progress_done)));

        Map<String, String> zip = unzipped(zipPath());
        // The theme folder holds nothing but the zip, so the loose files were moved into it.
        assertEquals(Arrays.asList(zipPath().substring(zipPath().lastIndexOf('/') + 1)),
                Arrays.asList(new File(BaseUtilities.getThemePath(mActivity)).list()));
        assertTrue(zip.keySet().toString(), zip.containsKey("background.png") && zip.containsKey("sym_keyboard_shift.png") && zip.containsKey("font.ttf"));
        String ids = ids(new JSONArray(zip.get("resources.json")));
        // The merged resources begin with the background and key entries and end with the text
        // colour and font entries.
        assertTrue(ids, ids.startsWith("background btn_keyboard_key_normal") && ids.endsWith("function_keyTextColor font "));
        JSONObject description = new JSONObject(zip.get("description.json"));
        assertEquals(String.valueOf(TmeLib.getConfig().themeId), description.getString("id"));
        assertEquals(mActivity.getString(R.string.app_name), description.getString("name"));
        assertEquals("background.png", description.getString("preview"));

        // The broadcast and the keyboard launch are checked only after the done dialog is
        // dismissed.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent applied = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.dramerio.redrawkeyboard.intent.action.THEME_APPLIED", applied.getAction());
        assertEquals(zipPath(), applied.getStringExtra("go_res_zip_path"));
        assertEquals(mActivity.getPackageName(), applied.getStringExtra("package_name"));
        // Extras.get returns the stored object, so this compares it with themeId's own value.
        assertEquals(TmeLib.getConfig().themeId, applied.getExtras().get("go_theme_id"));
        assertEquals(REDRAW, shadowOf(mActivity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(UiUtils.isWallpaperApplied(mActivity));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void aChosenStoreBackgroundsImageIsInTheZip() throws Exception {
        install(REDRAW, "Redraw Keyboard");
        applyFromStep4("Background 2");
        waitFor(() -> new File(zipPath()).exists());
        Map<String, String> zip = unzipped(zipPath());
        // A chosen store background arrives as background.9.png in place of background.png, and
        // the description previews it.
        assertTrue(zip.keySet().toString(), zip.containsKey("background.9.png") && !zip.containsKey("background.png"));
        assertTrue(ids(new JSONArray(zip.get("resources.json"))).startsWith("background topmenu_centerbtn_text"));
        assertEquals("background.9.png", new JSONObject(zip.get("description.json")).getString("preview"));
    }

    @Test
    public void aStoreBackgroundThatFailsToDownloadIsNotApplied() throws Exception {
        install(REDRAW, "Redraw Keyboard");
        mServerDownAtApply = true;
        applyFromStep4("Background 2");
        // A failed download ends on the exit dialog message and leaves no zip.
        waitFor(() -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .equals(mActivity.getString(R.string.exit_dialog_message)));
        assertFalse(new File(zipPath()).exists());
    }

    @Test
    public void withoutTheKeyboardTheDownloadDialogNamesItAndOpensItsInstallUrl() throws Exception {
        applyFromStep4(null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With only Redraw considered, the more-options toggle is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.drop_menu).getVisibility());
        TextView download = (TextView) dialog.findViewById(R.id.download_button);
        assertEquals("Download Redraw Keyboard", download.getText().toString());
        download.performClick();
        // The download button opens the store page for the Redraw package.
        assertEquals("market://details?id=com.redraw.keyboard", shadowOf(mActivity).getNextStartedActivity().getDataString());
        assertFalse(new File(zipPath()).exists());
    }

    @Test
    public void withGoKeyboardInstalledItsRowAppearsAndATapTriesIt() throws Exception {
        install(ApplyKeyboard.GO_KEYBOARD, "GO Keyboard");
        applyFromStep4(null);
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_standard).getVisibility());
        // The toggle reveals the standard list and switches its label to show fewer options.
        dialog.findViewById(R.id.drop_menu).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_standard).getVisibility());
        assertEquals(mActivity.getString(R.string.show_less_options),
                ((TextView) dialog.findViewById(R.id.tv_options)).getText().toString());
        final RecyclerView list = (RecyclerView) dialog.findViewById(R.id.standard_theme_list);
        // The list fills asynchronously, so the test waits for its single row.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("GO Keyboard", ((TextView) list.getChildAt(0)).getText().toString());

        list.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        // Trying the theme inserts a row carrying this app's package name; the shadow content
        // resolver keeps every insert so it can be read back here.
        ContentValues tried = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()
                .get(0).getContentValues();
        assertEquals(mActivity.getPackageName(), tried.getAsString("packagename"));
        MaterialDialog applied = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.apply_dialog_external_content, "GO Keyboard"),
                applied.getContentView().getText().toString());
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void combineJsonResMergesThePartsInOrderAndDropsThem() throws Exception {
        // "keys" has no resources.json and is passed over; the parts are merged in the order given
        // and then deleted.
        File root = new File(Environment.getExternalStorageDirectory(), "combine");
        write(new File(root, "backgrounds/resources.json"), "[{\"id\": \"b1\"}, {\"id\": \"b2\"}]");
        write(new File(root, "fonts/resources.json"), "[{\"id\": \"f1\"}]");
        BaseUtilities.combineJsonRes(root.getPath(), new String[]{"backgrounds", "keys", "fonts"});
        assertEquals("b1 b2 f1 ", ids(new JSONArray(new String(Files.readAllBytes(new File(root, "resources.json").toPath())))));
        assertFalse(new File(root, "backgrounds/resources.json").exists() || new File(root, "fonts/resources.json").exists());
    }

    @Test
    public void makeDescriptionPreviewsTheFirstBackgroundByFileNameUnlessItIsAZip() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The preview comes from the first resource: a file URL gives its last path segment, a
        // .zip URL stays whole, and a colour value is kept as it is.
        String[][] cases = {
                {"background", "http://127.0.0.1/store/bg1/background.9.png", "background.9.png"},
                {"background", "http://127.0.0.1/store/bg1.zip", "http://127.0.0.1/store/bg1.zip"},
                {"candidate_normal", "#ffffff", "#ffffff"}};
        for (String[] c : cases) {
            List<TmeResource> resources = Arrays.asList(new TmeResource(c[0], "file", c[1]),
                    new TmeResource("background", "file", "other.png"));
            Theme.getInstance().setBackgroundResources(resources);
            assertTrue(Utilities.makeDescription(root.getPath(), RuntimeEnvironment.getApplication()));
            JSONObject description = new JSONObject(new String(Files.readAllBytes(new File(root, "description.json").toPath())));
            assertEquals(c[2], description.getString("preview"));
        }
        new File(root, "description.json").delete();
        Theme.getInstance().setBackgroundResources(Arrays.<TmeResource>asList());
        // With no resources it returns false and writes no description.
        assertFalse(Utilities.makeDescription(root.getPath(), RuntimeEnvironment.getApplication()));
        assertFalse(new File(root, "description.json").exists());
    }

    @Test
    public void zipFileAtPathMovesTheFolderFilesIntoTheZipInsideIt() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "tozip");
        write(new File(root, "resources.json"), "[]");
        write(new File(root, "description.json"), "{}");
        String zip = root + "/theme.zip";
        // Success leaves only the zip in the folder, holding the two files it moved in.
        assertTrue(BaseUtilities.zipFileAtPath(root.getPath(), zip));
        assertEquals(Arrays.asList("theme.zip"), Arrays.asList(root.list()));
        Map<String, String> entries = unzipped(zip);
        assertEquals("[]", entries.get("resources.json"));
        assertEquals("{}", entries.get("description.json"));
        assertEquals(2, entries.size());
        // A folder that doesn't exist gives false.
        assertFalse(BaseUtilities.zipFileAtPath(new File(root, "missing").getPath(), zip));
        // Adds a subfolder next to plain files.
        for (String name : new String[]{"a.png", "b.png", "c.png", "sub/d.png"}) write(new File(root, name), name);
        assertFalse(BaseUtilities.zipFileAtPath(root.getPath(), zip)); // a folder it can't take: the files stay
        assertTrue(new File(root, "a.png").exists() && new File(root, "b.png").exists() && new File(root, "c.png").exists());
    }

    /** Downloads a zip of the named entries (a file holds its name) into the folder. */
    private static void download(File dest, String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        final byte[] body = bytes.toByteArray();
        // Port 0 takes any free loopback port, and every path gets the same zip body.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The destination folder exists before the download unpacks into it.
        dest.mkdirs();
        try {
            BaseUtilities.loadCustomResourceZip("http://127.0.0.1:" + http.getAddress().getPort() + "/bg.zip", dest.getPath());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void unzipOfADownloadedZipRefusesEntriesOutsideTheFolder() throws Exception {
        File dest = new File(Environment.getExternalStorageDirectory(), "theme/backgrounds");
        // Two entries climb out of the folder by different routes, and one stays inside.
        download(dest, "../outside.png", "sub/../../../outside2.png", "inside.png");
        assertEquals(Arrays.asList("inside.png"), Arrays.asList(dest.list()));
        // Neither the parent folder nor the one above it receives the escaping files.
        assertEquals(Arrays.asList("backgrounds"), Arrays.asList(dest.getParentFile().list()));
        assertFalse(new File(dest.getParentFile().getParentFile(), "outside2.png").exists());
    }

    @Test
    public void unzipOfADownloadedZipMakesItsFolders() throws Exception {
        File dest = new File(Environment.getExternalStorageDirectory(), "theme/keys");
        // Covers both an explicit directory entry, "sub/", and a folder that is only implied by a
        // file path, "other/"; each must be created.
        download(dest, "sub/", "sub/deep.png", "other/deep.png", "inside.png");
        for (String name : new String[]{"sub/deep.png", "other/deep.png", "inside.png"}) {
            assertEquals(name, new String(Files.readAllBytes(new File(dest, name).toPath()), StandardCharsets.UTF_8));
        }
    }
}
