/*
 * Stand-in for the video site's upload feed and thumbnail servers, which can't be reached from here.
 * It runs on 127.0.0.1 and serves from a data folder: {data}/{user}.tsv holds one video a line (id,
 * title, description, tab-separated). Point the JVM's http.proxyHost/http.proxyPort at it; the app's
 * URLs stay as written.
 */
package com.lorrolor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FeedServer {
    private static final Pattern FEED_PATH = Pattern.compile("/feeds/base/users/([^/]+)/uploads");
    private static final Pattern THUMBNAIL_PATH = Pattern.compile("/vi/([^/]+)/(default|0)\\.jpg");
    private static final Pattern MAX_RESULTS = Pattern.compile("[?&]max-results=(\\d+)");

    private final File dataDir;
    private final HttpServer server;

    public FeedServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FeedServer feedServer = new FeedServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Feed stand-in on 127.0.0.1:" + feedServer.getPort() + ", data " + args[0]);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String contentType = null;

        Matcher feedMatcher = FEED_PATH.matcher(path);
        Matcher thumbnailMatcher = THUMBNAIL_PATH.matcher(path);
        if (feedMatcher.matches()) {
            File userFile = new File(dataDir, feedMatcher.group(1) + ".tsv");
            if (userFile.isFile()) {
                Matcher maxMatcher = MAX_RESULTS.matcher(exchange.getRequestURI().toString());
                int maxResults = maxMatcher.find() ? Integer.parseInt(maxMatcher.group(1)) : Integer.MAX_VALUE;
                body = rss(feedMatcher.group(1), readVideos(userFile), maxResults).getBytes(StandardCharsets.UTF_8);
                contentType = "application/rss+xml; charset=utf-8";
            }
        } else if (thumbnailMatcher.matches() && isKnownVideo(thumbnailMatcher.group(1))) {
            boolean large = thumbnailMatcher.group(2).equals("0");
            body = jpeg(thumbnailMatcher.group(1), large ? 480 : 120, large ? 360 : 90);
            contentType = "image/jpeg";
        }

        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private List<String[]> readVideos(File userFile) throws IOException {
        List<String[]> videos = new ArrayList<String[]>();
        for (String line : Files.readAllLines(userFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", 3);
            if (fields.length == 3) {
                videos.add(fields);
            }
        }
        return videos;
    }

    private boolean isKnownVideo(String id) throws IOException {
        for (File userFile : dataDir.listFiles()) {
            for (String[] video : readVideos(userFile)) {
                if (video[0].equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String rss(String user, List<String[]> videos, int maxResults) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        sb.append("<title>Uploads by ").append(escape(user)).append("</title>");
        for (int i = 0; (i < videos.size()) && (i < maxResults); i++) {
            String[] video = videos.get(i);
            String descriptionHtml = "<div><span>" + escape(video[2]) + "</span><span>" + escape(video[0]) + "</span></div>";
            sb.append("<item><title>").append(escape(video[1])).append("</title>");
            sb.append("<link>").append(escape("http://www.youtube.com/watch?v=" + video[0] + "&feature=youtube_gdata")).append("</link>");
            sb.append("<description>").append(escape(descriptionHtml)).append("</description></item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] jpeg(String id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // Each thumbnail is a flat fill coloured from the id's hash, not a frame of the video.
        graphics.setColor(new Color(id.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
