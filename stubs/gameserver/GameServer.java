/*
 * Stand-in for the game's server, which is not here: it answers the app's requests under
 * /account/ on this machine (forced update, hot-update DLL, temp orders, delivery, pay results,
 * pay records, device codes). JDK only, so tests and the start run it in-process, and it runs
 * alone: java stubs/gameserver/GameServer.java <port> <dll folder> [minimum version code]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
    private final HttpServer server;
    /**
     * The hot-update DLLs, named <version>.dll.
     */
    private final File dllDir;
    /**
     * Version codes below this one must update; 0 asks none to.
     */
    private final int minVersion;
    private final List<Map<String, String>> tempOrders = new ArrayList<>();
    /**
     * Pay records as JSON, by id (from 1); owners holds each one's player.
     */
    private final List<String> payRecords = new ArrayList<>();
    private final List<String> owners = new ArrayList<>();
    private final Set<String> devices = new HashSet<>();
    /**
     * Pay results the app reported, by order id.
     */
    public final Map<String, String> payResults = Collections.synchronizedMap(new HashMap<>());
    /**
     * Each request handled: its path and its form values.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public GameServer(int port, File dllDir, int minVersion) throws IOException {
        this.dllDir = dllDir;
        this.minVersion = minVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/account/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new GameServer(Integer.parseInt(args[0]), new File(args[1]),
                args.length > 2 ? Integer.parseInt(args[2]) : 0).start();
        System.out.println("game server on port " + args[0]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/account/".length());
        if (path.startsWith("dll/")) {
            File dll = new File(dllDir, path.substring(4));
            send(exchange, dll.isFile() ? 200 : 404, dll.isFile() ? Files.readAllBytes(dll.toPath()) : new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        requests.add(path + " " + form);
        String answer;
        try {
            answer = answer(path, form, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/account/");
        } catch (Exception e) {
            answer = "{\"result\":1,\"msg\":" + quote(String.valueOf(e)) + "}";
        }
        send(exchange, answer == null ? 404 : 200, answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String answer(String path, Map<String, String> form, String head) throws Exception {
        switch (path) {
            case "force_update":
                if (Integer.parseInt(form.get("version")) < minVersion) {
                    return "{\"result\":0,\"update\":1,\"url\":"
                            + quote("https://play.google.com/store/apps/details?id=" + form.get("package")) + "}";
                }
                return "{\"result\":0,\"update\":0}";
            case "dll_check":
                File newest = null;
                int version = Integer.parseInt(form.get("version"));
                File[] dlls = dllDir.listFiles();
                for (File dll : dlls == null ? new File[0] : dlls) {
                    String name = dll.getName();
                    if (name.matches("\\d+\\.dll") && Integer.parseInt(name.substring(0, name.length() - 4)) > version) {
                        version = Integer.parseInt(name.substring(0, name.length() - 4));
                        newest = dll;
                    }
                }
                if (newest == null) {
                    return "{\"result\":0,\"update\":0}";
                }
                String md5 = String.format("%032x", new BigInteger(1,
                        MessageDigest.getInstance("MD5").digest(Files.readAllBytes(newest.toPath()))));
                return "{\"result\":0,\"update\":1,\"version\":" + version + ",\"md5\":\"" + md5 + "\",\"url\":"
                        + quote(head + "dll/" + newest.getName()) + "}";
            case "temp_order":
                tempOrders.add(form);
                return "{\"result\":0,\"orderid\":\"" + tempOrders.size() + "\"}";
            case "deliver_goods":
                // Goods are delivered against a temp order, which names the player.
                Map<String, String> order = tempOrders.get(Integer.parseInt(form.get("reference_id")) - 1);
                owners.add(order.get("player_id"));
                payRecords.add("{\"svrid\":" + quote(order.get("server_id")) + ",\"uid\":" + quote(order.get("player_id"))
                        + ",\"sid\":" + quote(order.get("channel_id")) + ",\"paytype\":\"google\",\"paytime\":\""
                        + System.currentTimeMillis() / 1000 + "\"}");
                return "{\"result\":0}";
            case "pay":
                payResults.put(form.get("order_id"), form.get("status") + " " + form.get("reason"));
                return "{\"result\":0}";
            case "pay_record":
                // The player's records after the flag; the new flag is the last one's id.
                int flag = Integer.parseInt(form.get("flag"));
                List<String> data = new ArrayList<>();
                for (int id = flag + 1; id <= payRecords.size(); id++) {
                    if (owners.get(id - 1).equals(form.get("player_id"))) {
                        data.add(payRecords.get(id - 1));
                        flag = id;
                    }
                }
                return "{\"result\":0,\"flag\":\"" + flag + "\",\"data\":[" + String.join(",", data) + "]}";
            case "device_exist":
                return "{\"exist\":\"" + (devices.add(form.get("device_code")) ? "0" : "1") + "\"}";
            default:
                return null;
        }
    }

    private static String quote(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
