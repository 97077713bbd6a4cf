// Stand-in for the MisaVo ad network: answers VAST ad requests with the video files of a local folder.
package com.misavo.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A small ad server on 127.0.0.1. GET /vast?LR_PUBLISHER_ID=... answers a VAST 2.0 document with
 * one linear ad whose media file is the next video (.mp4, .3gp, .webm) of the folder, in turn per
 * publisher; without a publisher id or videos it answers a VAST with no ad (no fill).
 * GET /media/NAME serves the video itself. Point the ad library at it with the system property
 * "misavo.ad.server" set to {@link #getAdUrl()}.
 *
 * Run: java com.misavo.adserver.LocalAdServer FOLDER [PORT]
 */
public class LocalAdServer {
    private final File mediaDir;
    private final Map<String, Integer> requests = new HashMap<String, Integer>();
    private HttpServer server;

    public LocalAdServer(File mediaDir) {
        this.mediaDir = mediaDir;
    }

    public static void main(String[] args) throws IOException {
        LocalAdServer adServer = new LocalAdServer(new File(args[0]));
        adServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(adServer.getAdUrl());
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/vast", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = vast(query(exchange.getRequestURI().getRawQuery()).get("LR_PUBLISHER_ID")).getBytes("UTF-8");
                send(exchange, 200, "application/xml; charset=utf-8", body);
            }
        });
        server.createContext("/media/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/media/".length());
                File file = new File(mediaDir, name);
                if (!videos().contains(file)) {
                    send(exchange, 404, "text/plain", ("no video " + name).getBytes("UTF-8"));
                } else {
                    send(exchange, 200, mimeType(file), Files.readAllBytes(file.toPath()));
                }
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getAdUrl() {
        return getBaseUrl() + "/vast";
    }

    /**
     * How many ad requests the publisher has made.
     */
    public synchronized int getRequestCount(String publisherId) {
        Integer count = requests.get(publisherId);
        return count == null ? 0 : count;
    }

    synchronized String vast(String publisherId) throws IOException {
        List<File> videos = videos();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\">\n");
        if (publisherId != null && publisherId.length() > 0 && !videos.isEmpty()) {
            int count = getRequestCount(publisherId);
            requests.put(publisherId, count + 1);
            File video = videos.get(count % videos.size());
            String name = video.getName();
            String adId = publisherId + "-" + (count + 1);
            // No Impression element is written, though VAST 2.0 requires one in every InLine ad.
            xml.append("  <Ad id=\"").append(escape(adId)).append("\">\n")
               .append("    <InLine>\n")
               .append("      <AdSystem>LocalAdServer</AdSystem>\n")
               .append("      <AdTitle>").append(escape(name)).append("</AdTitle>\n")
               .append("      <Creatives>\n")
               .append("        <Creative id=\"").append(escape(name)).append("\">\n")
               .append("          <Linear>\n");
            // Duration, which VAST 2.0 requires in Linear, is left out whenever the MP4 header
            // can't be read, and always for .3gp and .webm files.
            float seconds = mp4Duration(video);
            if (seconds > 0) {
                xml.append("            <Duration>").append(time(seconds)).append("</Duration>\n");
            }
            // The MediaFile has no width or height attributes, both of which VAST 2.0 requires on
            // it.
            xml.append("            <MediaFiles>\n")
               .append("              <MediaFile delivery=\"progressive\" type=\"").append(mimeType(video)).append("\">")
               .append(escape(getBaseUrl() + "/media/" + name)).append("</MediaFile>\n")
               .append("            </MediaFiles>\n")
               .append("          </Linear>\n")
               .append("        </Creative>\n")
               .append("      </Creatives>\n")
               .append("    </InLine>\n")
               .append("  </Ad>\n");
        }
        return xml.append("</VAST>\n").toString();
    }

    private List<File> videos() {
        List<File> videos = new ArrayList<File>();
        File[] files = mediaDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && mimeType(file) != null) videos.add(file);
            }
        }
        return videos;
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".3gp")) return "video/3gpp";
        if (name.endsWith(".webm")) return "video/webm";
        return null;
    }

    /**
     * The movie duration from an MP4's moov/mvhd box, in seconds; 0 when it can't be read.
     */
    static float mp4Duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long end = in.length();
            long pos = 0;
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = boxType(in.readInt());
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < header) return 0;
                if (type.equals("moov")) {
                    // Descend into the movie box.
                    end = pos + size;
                    pos += header;
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3);
                    long timescale;
                    long duration;
                    if (version == 1) {
                        in.skipBytes(16);
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readLong();
                    } else {
                        in.skipBytes(8);
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readInt() & 0xFFFFFFFFL;
                    }
                    return timescale > 0 ? duration / (float) timescale : 0;
                }
                pos += size;
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    private static String boxType(int code) {
        return new String(new char[] {(char) (code >>> 24 & 0xFF), (char) (code >>> 16 & 0xFF), (char) (code >>> 8 & 0xFF), (char) (code & 0xFF)});
    }

    private static String time(float seconds) {
        int whole = (int) seconds;
        int millis = Math.round((seconds - whole) * 1000);
        if (millis == 1000) {
            whole++;
            millis = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", whole / 3600, whole / 60 % 60, whole % 60, millis);
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
