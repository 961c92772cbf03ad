/*
 * Stand-in for the push server that ZallarixPushService registers with, which can't be had. It
 * answers the service's HTTP GETs on 127.0.0.1 with the JSON that global.apidata reads:
 * register (a device id made from the device name it is sent, and a key), join and quit a group;
 * devices and groups are kept in memory. publish() sends a PushMessage, packed with msgpack the
 * way MessageDeserializer reads it, to a device's or a group's topic (its id) through the MQTT
 * broker at the address it is given; the broker itself (moquette) is started beside it by the
 * tests. Only a test's own call (failNext) makes it answer with errors; an error has no body.
 */
package pushserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zallarix.pushservice.sdk.global.PushConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class PushServer implements HttpHandler {
    private final String mqttUri;
    private final Map<String, String> deviceKeys = new HashMap<>();
    private final Map<String, Set<String>> deviceGroups = new HashMap<>();
    private final Map<String, String> groupKeys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private int failures;

    public PushServer(String mqttUri) {
        this.mqttUri = mqttUri;
    }

    /** Starts the HTTP side on a free port of 127.0.0.1; url() tells where. */
    public PushServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The next n requests fail with HTTP 500 and no body. */
    public synchronized void failNext(int n) {
        failures = n;
    }

    public synchronized Set<String> groupsOf(String deviceId) {
        return new TreeSet<>(deviceGroups.get(deviceId));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        Object answer = null;
        int status = 200;
        synchronized (this) {
            if (failures > 0) {
                failures--;
                status = 500;
            } else if (path.equals(PushConfig.REGISTER_PATH) && query.containsKey("deviceName")) {
                answer = register(query.get("deviceName"));
            } else if (path.equals(PushConfig.JOIN_GROUP_PATH) || path.equals(PushConfig.QUIT_GROUP_PATH)) {
                answer = group(query.get("deviceId"), query.get("groupId"), path.equals(PushConfig.JOIN_GROUP_PATH));
            } else {
                status = 404;
            }
        }
        byte[] body = status == 200 ? new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Map<String, Object> register(String deviceName) {
        String deviceId = UUID.nameUUIDFromBytes(deviceName.getBytes(StandardCharsets.UTF_8)).toString();
        if (!deviceKeys.containsKey(deviceId)) {
            deviceKeys.put(deviceId, newKey());
            deviceGroups.put(deviceId, new TreeSet<String>());
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        for (String groupId : deviceGroups.get(deviceId)) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("id", groupId);
            group.put("encryptionKey", groupKeys.get(groupId));
            groups.add(group);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("deviceId", deviceId);
        answer.put("encryptionKey", deviceKeys.get(deviceId));
        answer.put("groups", groups);
        return answer;
    }

    private Map<String, Object> group(String deviceId, String groupId, boolean join) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", groupId);
        Set<String> groups = deviceGroups.get(deviceId);
        if (groups == null || groupId == null || groupId.isEmpty()) {
            answer.put("success", false);
            answer.put("error", groups == null ? "unknown device" : "no group id");
            return answer;
        }
        if (join) {
            groups.add(groupId);
            if (!groupKeys.containsKey(groupId)) {
                groupKeys.put(groupId, newKey());
            }
            answer.put("encryptionKey", groupKeys.get(groupId));
        } else {
            groups.remove(groupId);
        }
        answer.put("success", true);
        return answer;
    }

    private String newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Sends message (a PushMessage or any object of public fields) to a device or group id. */
    public void publish(String topic, Object message) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        pack(new MessagePack().createPacker(bytes), message);
        MqttClient client = new MqttClient(mqttUri, "push-server-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        client.publish(topic, bytes.toByteArray(), 1, false);
        client.disconnect();
        client.close();
    }

    private static void pack(Packer packer, Object value) throws Exception {
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof byte[]) {
            packer.write(value);
            return;
        }
        List<Field> fields = new ArrayList<>();
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && field.get(value) != null) {
                fields.add(field);
            }
        }
        packer.writeMapBegin(fields.size());
        for (Field field : fields) {
            packer.write(field.getName());
            pack(packer, field.get(value));
        }
        packer.writeMapEnd();
    }
}
