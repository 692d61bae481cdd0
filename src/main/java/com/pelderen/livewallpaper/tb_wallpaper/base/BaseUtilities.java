/*
 * Static helpers that build and fill a theme folder on external storage and query the package
 * manager. Default resources flow through loadDefaultResource. A JSON asset is parsed into
 * TmeResource lists kept on the Theme singleton. Each "file" entry is then copied from app
 * resources or assets into a per-type subfolder, together with a resources.json, and
 * combineJsonRes later merges those per-folder arrays into one root file. Custom resources arrive
 * either as a downloaded zip that is extracted in place or as a folder that is copied in. Most
 * methods log and swallow errors, so callers get only a boolean or nothing back.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BaseUtilities {

    private BaseUtilities() {
    }

    public static String getThemePath(Context context) {
        // The theme root is the external storage directory followed by this app's package name;
        // the sub-path helpers below append fixed folder names to whatever root they are given.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + context.getPackageName();
    }

    public static String getThemeBackgroundsPath(String root) {
        return root + "/backgrounds";
    }

    public static String getThemeKeysPath(String root) {
        return root + "/keys";
    }

    public static String getThemeFontsPath(String root) {
        return root + "/fonts";
    }

    /**
     * Zips only the direct children of sourcePath, naming each entry by its bare file name, so
     * subfolders are not walked. Returns false on any exception. The source files are deleted only
     * once the archive has been closed successfully.
     */
    public static boolean zipFileAtPath(String sourcePath, String toLocation) {
        final int BUFFER = 2048;

        File sourceFile = new File(sourcePath);
        try {
            BufferedInputStream origin = null;
            List<File> zipped = new ArrayList<>();
            FileOutputStream dest = new FileOutputStream(toLocation);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            for (File file : sourceFile.listFiles()) {
                // When the archive is written inside the source folder, it appears in listFiles
                // and would otherwise be read into itself.
                if (file.getAbsolutePath().equals(new File(toLocation).getAbsolutePath())) continue; // not the zip itself
                byte data[] = new byte[BUFFER];

                FileInputStream fi = new FileInputStream(file.getPath());
                origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(file.getName());
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
                zipped.add(file);
            }
            out.close();
            // Runs only after out.close() succeeds, so a failed zip leaves every source file in
            // place.
            for (File file : zipped) file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Streams the URL into destDir/res.zip in 4 KB chunks, then extracts it into destDir, and
     * unzip deletes the archive. Only a download failure gives false, and an HTTP error status
     * surfaces as an IOException from getInputStream. Extraction errors are logged inside unzip,
     * and true is still returned.
     */
    public static boolean loadCustomResourceZip(String url, String destDir) {
        URL u;
        HttpURLConnection c = null;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.connect();
            in = c.getInputStream();

            out = new FileOutputStream(destDir + "/res.zip");
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally releases the streams and connection on failure too; an exception
            // from close is ignored.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
            if (c != null) {
                c.disconnect();
            }
        }

        // unzip archive.
        unzip(new File(destDir + "/res.zip"), destDir);
        return true;
    }

    /**
     * Each top-level entry of sourceDir is copied recursively into destDir, keeping its name.
     */
    public static void loadCustomResourceFolder(String sourceDir, String destDir) {
        File folder = new File(sourceDir);
        File[] fileList = folder.listFiles();
        for(File file : fileList)
            copy(file.getAbsolutePath(), destDir);
    }

    /**
     * Extracts every entry relative to targetDirectory, creating folders as needed, and logs
     * rather than throws on error. The zip file itself is removed afterwards in every case.
     */
    private static void unzip(File zipFile, String targetDirectory) {
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // The trailing separator keeps a sibling such as /x/theme2 from passing a prefix check
            // against /x/theme.
            String targetRoot = new File(targetDirectory).getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                String outPath = targetDirectory + "/" + ze.getName();
                // skip entries that would be written outside the target directory
                if (!new File(outPath).getCanonicalPath().startsWith(targetRoot)) {
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    new File(outPath).mkdirs();
                    zis.closeEntry();
                    continue;
                }
                // Entries can arrive without a preceding directory entry, so parent folders are
                // created for each file.
                new File(outPath).getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(outPath);

                while ((count = zis.read(buffer)) != -1)
                    fout.write(buffer, 0, count);

                fout.close();
                zis.closeEntry();
            }

            zis.close();
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
        }
        // Sits outside the try, so the archive is deleted even when extraction failed partway.
        deleteRecursive(zipFile);
    }

    /**
     * type chooses both where the parsed list is stored and which mover runs. readResFromAssets
     * must come first because the movers read their list back from Theme. An unknown type parses
     * the file but stores and moves nothing.
     */
    public static void loadDefaultResource(Context context, String filePath, String destDir, String type) {
        readResFromAssets(context, filePath, type);
        switch (type) {
            case "keys":
                moveKeysResFromAssets(context, destDir);
                break;
            case "icons":
                moveIconsResFromAssets(context, destDir);
                break;
            case "backgrounds":
                moveBackgroundResFromAssets(context, destDir);
                break;
            case "fonts":
                moveFontsResFromAssets(context, destDir);
                break;
        }
    }

    public static void readResFromAssets(Context context, String filename, String type) {
        List<TmeResource> res = new ArrayList<>();

        // read from json and put into list
        try {
            InputStream is = context.getAssets().open(filename);

            // The buffer is sized from available(), and the whole asset is taken in a single read
            // call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, "UTF-8");
            JSONArray jsonArray;
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Every element must have string id, type and value fields. If any getString
                // throws, the catch skips the switch, so no list is stored on Theme.
                res.add(new TmeResource(obj.getString("id"), obj.getString("type"), obj.getString("value")));
            }

            switch(type) {
                case "keys":
                    Theme.getInstance().setKeyResources(res);
                    break;
                case "icons":
                    Theme.getInstance().setIconResources(res);
                    break;
                case "backgrounds":
                    Theme.getInstance().setBackgroundResources(res);
                    break;
                case "fonts":
                    Theme.getInstance().setFontResources(res);
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each "file" entry, id names a drawable resource and value names the output file; an
     * unknown name gives id 0 and is skipped. keys_resources.json is then copied as
     * keys/resources.json. FileOutputStream does not create folders, so destDir/keys must already
     * exist.
     */
    private static void moveKeysResFromAssets(Context context, String destDir) {

        for(TmeResource resource : Theme.getInstance().getKeyResources()) {
            if (resource.getType().equals("file")) {
                int id = context.getResources().getIdentifier(resource.getId(), "drawable", context.getPackageName());
                if (id != 0) {
                    try {
                        InputStream is = context.getResources().openRawResource(id);
                        OutputStream os = new FileOutputStream(new File(destDir + "/keys", resource.getValue()));
                        writeFile(is, os);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        moveJsonFromAssets(context, destDir + "/keys", "keys_resources.json");
    }

    /**
     * Same flow as the keys mover, reading the icon list and writing into destDir/icons along with
     * icon_resources.json.
     */
    private static void moveIconsResFromAssets(Context context, String destDir) {

        for(TmeResource resource : Theme.getInstance().getIconResources()) {
            if (resource.getType().equals("file")) {
                int id = context.getResources().getIdentifier(resource.getId(), "drawable", context.getPackageName());
                if (id != 0) {
                    try {
                        InputStream is = context.getResources().openRawResource(id);
                        OutputStream os = new FileOutputStream(new File(destDir + "/icons", resource.getValue()));
                        writeFile(is, os);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        moveJsonFromAssets(context, destDir + "/icons", "icon_resources.json");
    }

    /**
     * Same flow again for backgrounds, writing into destDir/backgrounds along with
     * background_resources.json.
     */
    private static void moveBackgroundResFromAssets(Context context, String destDir) {

        for(TmeResource resource : Theme.getInstance().getBackgroundResources()) {
            if (resource.getType().equals("file")) {
                int id = context.getResources().getIdentifier(resource.getId(), "drawable", context.getPackageName());
                if (id != 0) {
                    try {
                        InputStream is = context.getResources().openRawResource(id);
                        OutputStream os = new FileOutputStream(new File(destDir + "/backgrounds", resource.getValue()));
                        writeFile(is, os);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        moveJsonFromAssets(context, destDir + "/backgrounds", "background_resources.json");
    }

    /**
     * Unlike the other movers, value serves both as the asset path and as the output file name,
     * with no resource lookup.
     */
    private static void moveFontsResFromAssets(Context context, String destDir) {

        for(TmeResource resource : Theme.getInstance().getFontResources()) {
            if (resource.getType().equals("file")) {
                try {
                    InputStream is = context.getAssets().open(resource.getValue());
                    OutputStream os = new FileOutputStream(new File(destDir + "/fonts", resource.getValue()));
                    writeFile(is, os);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        moveJsonFromAssets(context, destDir + "/fonts", "font_resources.json");
    }

    /**
     * Copies in 4 KB chunks until read returns a non-positive count, then closes both streams, so
     * callers hand over ownership of them.
     */
    private static void writeFile(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) > 0) {
            os.write(buffer, 0, read);
        }
        is.close();
        os.close();
    }

    /**
     * The copy is always named resources.json inside destDir, which is the name combineJsonRes
     * reads from each folder.
     */
    private static void moveJsonFromAssets(Context context, String destDir, String filename) {
        try {
            InputStream is = context.getAssets().open(filename);
            OutputStream os = new FileOutputStream(new File(destDir + "/resources.json"));
            writeFile(is, os);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the folder already existed or was created. A null name means path itself is
     * the folder.
     */
    public static boolean createDirIfNotExists(String path, String name) {
        File file;

        if (name == null)
            file = new File(path);
        else
            file = new File(path, name);

        if (!file.exists())
            if(!file.mkdirs())
                return false;
        return true;
    }

    public static boolean createDirIfNotExists(File file) {
        if (!file.exists())
            if(!file.mkdirs())
                return false;
        return true;
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty folder; a
     * path that does not exist is left alone.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        }
    }

    /**
     * Appends the elements of each folder's resources.json in folder order, deletes that file, and
     * writes the merged array to destDir/resources.json. For example, folders {"keys","fonts"}
     * holding 2 and 3 entries give a root array of 5 with the keys first. A folder whose file
     * fails to parse adds nothing, yet deletion is still attempted and the root file is still
     * written.
     */
    public static void combineJsonRes(String destDir, String[] resourceFolders) {
        JSONArray result = new JSONArray();
        String filename = null;
        for (String folder : resourceFolders) {
            // get arrays from each file
            try {
                filename = destDir + "/" + folder + "/resources.json";
                InputStream is = new FileInputStream(filename);
                int size = is.available();

                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); i++) {
                    result.put(jsonArray.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // delete the merged file
            deleteRecursive(new File(filename));
        }
        // write json file to the root
        File file = new File(destDir + "/resources.json");
        try {
            Writer output = new BufferedWriter(new FileWriter(file));
            output.write(result.toString());
            output.flush();
            output.close();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * Files are moved by rename into matching subfolders created under destFolder. Source folders
     * are not deleted, so the emptied tree remains.
     */
    public static void moveRecursive(String currentFolder, String destFolder) {
        File source = new File(currentFolder);
        if (source.exists()) {
            for (File file : source.listFiles()) {
                if (file.isDirectory()) {
                    createDirIfNotExists(destFolder, file.getName());
                    moveRecursive(file.getAbsolutePath(), destFolder + "/" + file.getName());
                } else {
                    file.renameTo(new File(destFolder + "/" + file.getName()));
                }
            }
        }
    }

    /**
     * Targets the Play Store app first. If no activity handles that, ActivityNotFoundException
     * triggers the fallback web URL opened in any viewer.
     */
    public static void openStore(String packageName, Context context) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * Any exception from the lookup, not just NameNotFoundException, is reported as not installed.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the app's display label, or null when the package is not found.
     */
    public static String getNameForPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ai = null;
        }
        return ai != null ? pm.getApplicationLabel(ai).toString() : null;
    }

    /**
     * Mirrors a tree: the target is dst/<source name>, and a folder recurses with that target as
     * the new dst. For example, copy("/a/x", "/b") with /a/x/y.png produces /b/x/y.png. Folders
     * are created on demand by copyFile.
     */
    protected static void copy(String src, String dst) {
        try {
            File fileSource = new File(src);
            File fileTarget = new File(dst, fileSource.getName());
            if (fileSource.isDirectory()) {
                String files[] = fileSource.list();
                for (String file : files)
                    copy(new File(fileSource, file).getPath(), fileTarget.getPath());
            } else {
                copyFile(fileSource, fileTarget);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates missing parent folders and the target file, then transfers the whole source from
     * position 0 through file channels. Both channels are closed in finally, even if the transfer
     * throws.
     */
    protected static void copyFile(File sourceFile, File targetFile) throws IOException {
        FileChannel inChannel = null, outChannel = null;

        if(!targetFile.getParentFile().exists())
            targetFile.getParentFile().mkdirs();

        if(!targetFile.exists())
            targetFile.createNewFile();

        try {
            inChannel = new FileInputStream(sourceFile).getChannel();
            outChannel = new FileOutputStream(targetFile).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }

            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

}
