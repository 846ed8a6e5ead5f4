// Stand-in for the app's content server, written for this project: a small HTTP server on this
// machine that answers the app's catalogue and download requests from a content folder
// (stubs/content): instruments/<id>/ (instrument.properties, icon.png, notes/*.mp3) and
// rhythms/ (<id>.properties, sounds/*.mp3). Lists and zips are built from those files.
package com.bridelin.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    /** The setting that gives the server's address; the app is pointed at the same address. */
    public static final String SETTING = "musicgen.server";
    public static final String DEFAULT_ADDRESS = "http://127.0.0.1:8765";

    private final File folder;
    private final HttpServer server;

    /** Address from -Dmusicgen.server, else the local default. */
    public static String address() {
        return System.getProperty(SETTING, DEFAULT_ADDRESS);
    }

    /** Serves the folder on the address's host and port (port 0 picks a free one). */
    public ContentServer(File folder, String address) throws IOException {
        this.folder = folder;
        URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), Math.max(uri.getPort(), 0)), 0);
        server.createContext("/", this::handle);
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address it listens on, e.g. http://127.0.0.1:8765. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(new File(args.length > 0 ? args[0] : "stubs/content"), address()).start();
        System.out.println("Content server on " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] parts = path.substring(1).split("/");
        byte[] body = null;
        String type = "application/octet-stream";
        try {
            if (path.endsWith("/instrument/list") && parts.length == 3) {
                body = instrumentList(base, parts[0]);
                type = "application/json";
            } else if (path.equals("/rhythms/list")) {
                body = rhythmList(base);
                type = "application/json";
            } else if (path.startsWith("/instrument/mp3/notes/") && parts.length == 4) {
                body = notesZip(parts[3]);
                type = "application/zip";
            } else if (path.startsWith("/rhythms/mp3/rhythmfile/") && parts.length == 4) {
                body = soundsZip(parts[3].split("-"));
                type = "application/zip";
            } else if (path.startsWith("/mp3/files/")) {
                File file = inside(new File(folder, "instruments/" + path.substring("/mp3/files/".length())));
                if (file != null && file.isFile()) body = Files.readAllBytes(file.toPath());
            }
        } catch (IOException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The instruments of the folder; names in the group's language, else the default (en) one. */
    private byte[] instrumentList(String base, String group) throws IOException {
        StringBuilder json = new StringBuilder("{\"instruments\":[");
        for (File dir : sorted(new File(folder, "instruments").listFiles(File::isDirectory))) {
            Properties p = load(new File(dir, "instrument.properties"));
            String id = dir.getName();
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append('{').append(field("id", id)).append(',')
                    .append(field("name", p.getProperty("name." + group, p.getProperty("name")))).append(',')
                    .append(field("url", base + "/instrument/mp3/notes/" + id)).append(',')
                    .append(field("image", base + "/mp3/files/" + id + "/icon.png")).append(',')
                    .append(field("idType", p.getProperty("idType"))).append(',')
                    .append(field("pro", p.getProperty("pro"))).append('}');
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] rhythmList(String base) throws IOException {
        StringBuilder json = new StringBuilder("{\"rhythms\":[");
        for (File file : sorted(new File(folder, "rhythms").listFiles((d, n) -> n.endsWith(".properties")))) {
            Properties p = load(file);
            String id = file.getName().replace(".properties", "");
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append('{').append(field("id", id)).append(',')
                    .append(field("name", p.getProperty("name"))).append(',')
                    .append(field("url", base + "/rhythms/mp3/rhythmfile/" + p.getProperty("files").replaceAll("\\.\\w+", "").replace(',', '-'))).append(',')
                    .append(field("pattern", p.getProperty("pattern"))).append(',')
                    .append("\"orderIndex\":").append(p.getProperty("orderIndex")).append(',')
                    .append("\"rhythmInstrumentsList\":").append(array(p.getProperty("instruments"))).append(',')
                    .append("\"rhythmInstrumentsFiles\":").append(array(p.getProperty("files"))).append(',')
                    .append("\"bpm\":").append(p.getProperty("bpm")).append(',')
                    .append("\"beat\":").append(p.getProperty("beat")).append(',')
                    .append(field("pro", p.getProperty("pro"))).append('}');
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The instrument's note files, as entries under <id>/; null for an unknown id. */
    private byte[] notesZip(String id) throws IOException {
        File notes = inside(new File(folder, "instruments/" + id + "/notes"));
        if (notes == null || !notes.isDirectory()) return null;
        File[] files = sorted(notes.listFiles(File::isFile));
        return zip(id + "/", files);
    }

    /** The named sound files (names without extension), flat; null if one is missing. */
    private byte[] soundsZip(String[] names) throws IOException {
        File[] files = new File[names.length];
        File sounds = new File(folder, "rhythms/sounds");
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            File[] found = sounds.listFiles((d, n) -> n.startsWith(name + "."));
            if (found == null || found.length == 0) return null;
            files[i] = found[0];
        }
        return zip("", files);
    }

    private static byte[] zip(String prefix, File[] files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The file if it lies inside the content folder, else null. */
    private File inside(File file) throws IOException {
        return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) ? file : null;
    }

    private static File[] sorted(File[] files) {
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static Properties load(File file) throws IOException {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    private static String array(String commaList) {
        StringBuilder json = new StringBuilder("[");
        for (String item : commaList.split(",")) {
            json.append(json.length() > 1 ? "," : "").append(quote(item));
        }
        return json.append(']').toString();
    }

    private static String field(String name, String value) {
        return quote(name) + ":" + quote(value);
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') json.append('\\').append(c);
            else if (c == '\n') json.append("\\n");
            else if (c < ' ') json.append(String.format("\\u%04x", (int) c));
            else json.append(c);
        }
        return json.append('"').toString();
    }
}
