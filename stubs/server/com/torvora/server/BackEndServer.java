/*
 * Serves a local web-app folder over HTTP, with sign-in and file uploads. Calls must come in a set
 * order: /verifycode stores a four-digit code under a new JSESSIONID cookie, /login checks that
 * code and adds a LOGINTOKEN cookie, and /upload accepts a file only with a known token. All
 * sessions and tokens live in memory, so they are lost when the server stops. /checkVersion
 * compares the posted "checkVesion" field with the first 12 hex digits of a SHA-1 over the sorted
 * files. /patch/ serves a zip only for that current version.
 */
package com.torvora.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's back end (the real server can't be had here): a small JDK HTTP server on
 * localhost. It offers the web-app folder it is given as a version (a digest of its files) and as a
 * patch zip with entries under webapp/, sends a verify code image with a session cookie, signs in
 * (a plain sign-in stand-in: any non-empty user and password with the right code) and stores
 * multipart uploads for real.
 * Run: BackEndServer [web-app folder] [port]; defaults: src/main/assets/webapp and the port of
 * crh_domain in src/main/assets/crh_config.properties.
 */
public class BackEndServer {
    private final HttpServer server;
    private final File webappDir;
    public final File uploadDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessionCodes = new ConcurrentHashMap<>();
    private final Set<String> loginTokens = ConcurrentHashMap.newKeySet();
    /** The code of the last verify code image sent. */
    public volatile String lastCode;

    public BackEndServer(int port, File webappDir) throws IOException {
        this.webappDir = webappDir;
        this.uploadDir = Files.createTempDirectory("uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/checkVersion", this::checkVersion);
        server.createContext("/patch/", this::patch);
        server.createContext("/verifycode", this::verifyCode);
        server.createContext("/login", this::login);
        server.createContext("/upload", this::upload);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/crh_config.properties")) {
            config.load(in);
        }
        String domain = config.getProperty("crh_domain");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.parseInt(domain.substring(domain.lastIndexOf(':') + 1));
        new BackEndServer(port, new File(args.length > 0 ? args[0] : "src/main/assets/webapp"));
        System.out.println("back end stand-in on http://localhost:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The version of the web-app folder: a digest of its file names and contents. */
    public String version() throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (Path file : files()) {
                digest.update(webappDir.toPath().relativize(file).toString().getBytes(StandardCharsets.UTF_8));
                digest.update(Files.readAllBytes(file));
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.substring(0, 12);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private List<Path> files() throws IOException {
        try (Stream<Path> walk = Files.walk(webappDir.toPath())) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private void checkVersion(HttpExchange exchange) throws IOException {
        String posted = form(exchange).getOrDefault("checkVesion", "");
        String version = version();
        String patchUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/patch/" + version + ".zip";
        send(exchange, 200, "{\"errorNo\":0,\"needUpdate\":" + !version.equals(posted) + ",\"patchName\":\"webapp_" + version
                + "\",\"patchUrl\":\"" + patchUrl + "\",\"version\":\"" + version + "\",\"isCover\":true}");
    }

    private void patch(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/patch/" + version() + ".zip")) {
            send(exchange, 404, "{\"error\":\"no such patch\"}");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files()) {
                zip.putNextEntry(new ZipEntry("webapp/" + webappDir.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        send(exchange, 200, bytes.toByteArray());
    }

    private void verifyCode(HttpExchange exchange) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        String session = Long.toHexString(random.nextLong());
        sessionCodes.put(session, code);
        lastCode = code;
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(code, 14, 22);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, png.toByteArray());
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String code = sessionCodes.get(cookies(exchange).getOrDefault("JSESSIONID", ""));
        String msg = null;
        if (form.getOrDefault("username", "").isEmpty() || form.getOrDefault("password", "").isEmpty()) {
            msg = "用户名和密码不能为空";
        } else if (code == null || !code.equals(form.get("verifycode"))) {
            msg = "验证码错误";
        }
        if (msg != null) {
            send(exchange, 200, "{\"success\":false,\"msg\":\"" + msg + "\"}");
            return;
        }
        String token = Long.toHexString(random.nextLong());
        loginTokens.add(token);
        exchange.getResponseHeaders().add("Set-Cookie", "LOGINTOKEN=" + token + "; Path=/");
        send(exchange, 200, "{\"success\":true}");
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!loginTokens.contains(cookies(exchange).getOrDefault("LOGINTOKEN", ""))) {
            send(exchange, 401, "{\"error\":\"not logged in\"}");
            return;
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (b < 0) {
            send(exchange, 400, "{\"error\":\"not multipart\"}");
            return;
        }
        byte[] boundary = ("\r\n--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"myFiles\"; filename=\"");
        if (part < 0) {
            send(exchange, 400, "{\"error\":\"no file myFiles\"}");
            return;
        }
        int nameStart = part + "name=\"myFiles\"; filename=\"".length();
        String name = new File(text.substring(nameStart, text.indexOf('"', nameStart))).getName();
        int start = text.indexOf("\r\n\r\n", nameStart) + 4;
        int end = text.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
        File stored = new File(uploadDir, System.currentTimeMillis() + "_" + name);
        Files.write(stored.toPath(), java.util.Arrays.copyOfRange(body, start, end));
        send(exchange, 200, "{\"name\":\"" + stored.getName() + "\",\"size\":" + stored.length() + "}");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
