// Stand-in for the maker's settings server: serves the settings document on 127.0.0.1, and the small PNGs and
// zips it names (a store item's zip holds its files and resources.json, as the apply code unpacks them).
package com.dramerio.settingsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SettingsServer {
    public static final String URL_PROPERTY = "tmelib.settings.url";

    private static final String[] BACKGROUND_FILES = {"background.9.png"};
    private static final String[] BACKGROUND_COLORS = {"topmenu_centerbtn_text", "candidate_normal"};
    private static final String[] KEY_FILES = {"btn_keyboard_key_normal.png", "btn_keyboard_key_func_normal.png",
            "sym_keyboard_delete.png", "sym_keyboard_return.png", "sym_keyboard_search.png",
            "sym_keyboard_shift.png", "sym_keyboard_space.png"};
    private static final String[] KEY_COLORS = {"keyTextColor", "function_keyTextColor"};

    private static final String DOCUMENT = """
            {"custom": {
               "store-data": {"background": [%2$s, %3$s], "keys": [%4$s, %5$s]},
               "apply_support_packages": ["com.jb.emoji.gokeyboard", "com.jb.gokeyboard"],
               "apply_to_package": "com.redraw.keyboard",
               "apply_to_name": "Redraw Keyboard",
               "apply_to_package_install_url": "market://details?id=com.redraw.keyboard",
               "promoted_themes": [%6$s, %7$s, %8$s]},
             "ad-config": {
               "networks": [
                 {"key": "fb-1", "network": "facebook", "priority": 1, "increment": 2},
                 {"key": "admob-1", "network": "admob", "priority": 2, "increment": 2}],
               "placements": [
                 {"name": "open", "ad-name": "facebook", "networks": ["facebook", "admob"]},
                 {"name": "Loader", "networks": ["facebook"]},
                 {"name": "main", "networks": ["admob"]},
                 {"name": "WpList", "networks": ["facebook"]},
                 {"name": "customize-page-1", "networks": ["facebook", "admob"]},
                 {"name": "customize-page-2", "networks": ["admob"]},
                 {"name": "customize-page-3", "networks": ["facebook", "admob"]},
                 {"name": "customize-page-4", "networks": ["facebook"]}]},
             "hyperpush": {"initial-delay": 3600, "items": [
               {"id": 1, "delay": 0, "intent": "market://details?id=com.redraw.keyboard",
                "notification": {"type": "big-text", "title-text": "Your theme needs Redraw Keyboard",
                                 "body-text": "Get Redraw Keyboard to type with Purple Glitter"},
                "conditions": {"packages": {"not-installed": ["com.redraw.keyboard"]}}},
               {"id": 2, "delay": 86400,
                "notification": {"type": "text", "title-text": "Purple Glitter", "body-text": "Try your keyboard theme"},
                "conditions": {"expiration": "2099-12-31"}}]}}
            """;

    private static final String STORE_ITEM = """
            {"name": "%2$s", "preview": "%1$s/store/%3$s/preview.png", "url": "%1$s/store/%3$s.zip", "resources": %4$s}""";

    private static final String PROMOTED_THEME = """
            {"theme_name": "Promoted Theme %2$d", "package_name": "com.redraw.keyboard.theme.promoted%2$d",
             "googleplay_url": "market://details?id=com.redraw.keyboard.theme.promoted%2$d",
             "preview_image": "%1$s/promoted/%2$d/preview.png", "icon": "%1$s/promoted/%2$d/icon.png",
             "background": "%1$s/promoted/%2$d/background.png",
             "screenshots": ["%1$s/promoted/%2$d/screenshot1.png", "%1$s/promoted/%2$d/screenshot2.png"]}""";

    private final HttpServer server;

    private SettingsServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free port of 127.0.0.1 and points the app's settings URL at it. */
    public static SettingsServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            final SettingsServer settingsServer = new SettingsServer(http);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    settingsServer.handle(exchange);
                }
            });
            http.start();
            System.setProperty(URL_PROPERTY, settingsServer.url("/settings"));
            return settingsServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(URL_PROPERTY);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/settings")) {
            body = document().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (path.endsWith(".png")) {
            body = png(path.hashCode());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else if (path.startsWith("/store/") && path.endsWith(".zip")) {
            body = path.contains("keys") ? zip(path, KEY_FILES, KEY_COLORS) : zip(path, BACKGROUND_FILES, BACKGROUND_COLORS);
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String document() {
        String base = url("");
        return String.format(DOCUMENT, base,
                storeItem(base, "Background 1", "bg1", BACKGROUND_FILES, BACKGROUND_COLORS),
                storeItem(base, "Background 2", "bg2", BACKGROUND_FILES, BACKGROUND_COLORS),
                storeItem(base, "Keys 1", "keys1", KEY_FILES, KEY_COLORS),
                storeItem(base, "Keys 2", "keys2", KEY_FILES, KEY_COLORS),
                String.format(PROMOTED_THEME, base, 1), String.format(PROMOTED_THEME, base, 2),
                String.format(PROMOTED_THEME, base, 3));
    }

    private static String storeItem(String base, String name, String id, String[] files, String[] colors) {
        return String.format(STORE_ITEM, base, name, id, resources(base + "/store/" + id + "/", files, colors));
    }

    /** The resources as the apply code reads them: {id, type, value}; a file's value is prefix + file name. */
    private static String resources(String prefix, String[] files, String[] colors) {
        StringBuilder json = new StringBuilder("[");
        for (String file : files) {
            String id = file.substring(0, file.indexOf('.'));
            json.append(String.format("{\"id\": \"%s\", \"type\": \"file\", \"value\": \"%s%s\"}, ", id, prefix, file));
        }
        for (String color : colors) {
            json.append(String.format("{\"id\": \"%s\", \"type\": \"color\", \"value\": \"#ffffff\"}, ", color));
        }
        return json.substring(0, json.length() - 2) + "]";
    }

    private static byte[] zip(String path, String[] files, String[] colors) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String file : files) {
                zip.putNextEntry(new ZipEntry(file));
                zip.write(png((path + file).hashCode()));
            }
            zip.putNextEntry(new ZipEntry("resources.json"));
            zip.write(resources("", files, colors).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** A 16x16 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        int size = 16;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                deflater.write(0);
                for (int x = 0; x < size; x++) {
                    deflater.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
