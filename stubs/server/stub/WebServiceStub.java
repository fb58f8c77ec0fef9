/*
 * Serves the app's requests from data.json. start() loads the data, copying the device set into a
 * concurrent set so that mobile logins can add to it, and starts the HTTPS server only once.
 * handle() routes each request by the last path segment to answer() and turns any exception into a
 * status 00 reply. A device needs a getToken or getTokenUsingMobNum call first, because that
 * stores the RSA key in keys which the later calls use to decrypt fields. Without it, login
 * answers "Device not validated" and the other calls fail.
 */
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the department's web service and the app store page, for runs on this machine: an HTTPS server on
 * 127.0.0.1:443 (keystore.p12 beside it) working from its own data file (data.json). It issues a fresh RSA key for
 * each validation, decrypts the app's request fields with it, encrypts login answers with AES keyed from the first
 * 10 digits of the modulus, writes each one-time password to a file (its stand-in for the SMS) and keeps the records
 * that saveworkprogress accepts. The hosts file beside it and the trust store point the app's fixed hosts here.
 */
public class WebServiceStub {
    public static class PlanUnit {
        int planUnitCode;
        String planUnitName;
    }

    public static class User {
        String userName, password, userId, mobile;
        List<PlanUnit> planUnits;
    }

    public static class Work {
        String workCode, workName, planYear;
        int planUnitCode;
        List<Map<String, String>> assets, stages;
    }

    public static class Data {
        String appKey;
        public String storeVersion;
        Set<String> devices;
        List<User> users;
        public List<Work> works;
    }

    /** The RSA key last issued to a device. */
    static class RsaKey {
        final BigInteger n, d;

        RsaKey(BigInteger n, BigInteger d) {
            this.n = n;
            this.d = d;
        }
    }

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String DIR = System.getProperty("stub.dir", "stubs");
    /** Where each one-time password is written. */
    public static final String SMS_FILE = System.getProperty("stub.sms", "target/sms.txt");

    public static Data data;
    /** The records that saveworkprogress accepted, field name to decrypted value. */
    public static final List<Map<String, String>> savedRecords = new CopyOnWriteArrayList<>();
    private static final Map<String, RsaKey> keys = new ConcurrentHashMap<>();
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Web-service stand-in listening on https://127.0.0.1:443");
    }

    /** Starts the server once; later calls only reload the data and forget the kept records. */
    public static synchronized void start() throws Exception {
        try (FileReader reader = new FileReader(DIR + "/data.json")) {
            data = GSON.fromJson(reader, Data.class);
        }
        Set<String> devices = ConcurrentHashMap.newKeySet();
        devices.addAll(data.devices);
        data.devices = devices;
        savedRecords.clear();
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR + "/keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", WebServiceStub::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "web-service-stub");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Stops the server, which the app sees as a network failure; the next start() starts it again. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        String type = "application/json";
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("/store/apps/details")) {
                type = "text/html; charset=utf-8";
                answer = "<html><body><div><span>Current Version</span><span>" + data.storeVersion + "</span></div></body></html>";
            } else {
                answer = GSON.toJson(answer(path.substring(path.lastIndexOf('/') + 1), form));
            }
        } catch (Exception e) {
            answer = GSON.toJson(Map.of("status", "00", "msg", "Bad request: " + e));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Object answer(String call, Map<String, String> form) throws Exception {
        String device = form.getOrDefault("imeino", "").isEmpty() ? null : aesDecrypt(data.appKey, form.get("imeino"));
        switch (call) {
            case "getToken":
                if (device == null) {
                    return Map.of("status", "00", "msg", "Device id not found, please allow the app to read the phone state");
                }
                if (!data.devices.contains(device)) {
                    return Map.of("status", "05", "msg", "Device is not registered, please verify by mobile number");
                }
                return Map.of("status", "01", "enKey", issueKey(device));
            case "getmobileaseuser":
                return login(keys.get(device), form);
            case "getTokenUsingMobNum": {
                String mobile = aesDecrypt(data.appKey, form.get("mobnum"));
                User user = findUser(aesDecrypt(data.appKey, form.get("username")), aesDecrypt(data.appKey, form.get("password")));
                if (user == null || !user.mobile.equals(mobile)) {
                    return Map.of("status", "00", "msg", "Mobile number is not registered for this user");
                }
                String newDevice = "MOB" + (10000000 + RANDOM.nextInt(90000000));
                data.devices.add(newDevice);
                return Map.of("status", "01", "enKey", issueKey(newDevice), "userId", newDevice);
            }
            case "getOtp":
                for (User user : data.users) {
                    if (user.mobile.equals(form.get("mobNumber"))) {
                        String otp = String.format("%06d", RANDOM.nextInt(1000000));
                        Files.write(Paths.get(SMS_FILE), otp.getBytes(StandardCharsets.UTF_8));
                        System.out.println("SMS to " + user.mobile + ": one-time password " + otp);
                        return Map.of("status", "01", "userId", otp, "msg", "OTP sent");
                    }
                }
                return Map.of("status", "00", "msg", "Mobile number is not registered");
            case "workListByPlanYearAndPlanUnitCode": {
                RsaKey key = keys.get(device);
                List<Map<String, String>> works = new ArrayList<>();
                for (Work work : works(rsaDecrypt(key, form.get("planunitcode")), rsaDecrypt(key, form.get("planyear")), null)) {
                    works.add(Map.of("workCode", work.workCode, "workName", work.workName));
                }
                return works.isEmpty() ? Arrays.asList((Object) null) : works;
            }
            case "workdetailofflineWithWorks":
            case "assetdetailofflineWithWorks":
            case "stagedetailofflineWithWorks":
                return details(call, keys.get(device), form);
            case "saveworkprogress":
                return saveWorkProgress(keys.get(device), form);
            default:
                return Map.of("status", "00", "msg", "Unknown call " + call);
        }
    }

    private static Map<String, Object> login(RsaKey key, Map<String, String> form) throws Exception {
        if (key == null) {
            return Map.of("status", "00", "msg", "Device not validated");
        }
        String aesKey = key.n.toString().substring(0, 10);
        User user = findUser(rsaDecrypt(key, form.get("username")), rsaDecrypt(key, form.get("password")));
        for (String field : new String[]{"ipaddress", "devicedesc"}) {
            rsaDecrypt(key, form.get(field));
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", aesEncrypt(aesKey, user == null ? "00" : "01"));
        answer.put("msg", aesEncrypt(aesKey, user == null ? "Invalid user name or password" : "Success"));
        answer.put("mPlanUnits", user == null ? List.of() : user.planUnits);
        if (user != null) {
            answer.put("userId", aesEncrypt(aesKey, user.userId));
        }
        return answer;
    }

    private static Map<String, Object> details(String call, RsaKey key, Map<String, String> form) throws Exception {
        rsaDecrypt(key, form.get("userId"));
        List<String> chosen = Arrays.asList(form.getOrDefault("workList", "").split(", "));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Work work : works(rsaDecrypt(key, form.get("planunitcode")), rsaDecrypt(key, form.get("planyear")), chosen)) {
            if (call.startsWith("work")) {
                rows.add(Map.of("workCode", work.workCode, "workName", work.workName,
                        "planUnitCode", work.planUnitCode, "planYear", work.planYear));
            }
            for (Map<String, String> part : call.startsWith("asset") ? work.assets : call.startsWith("stage") ? work.stages : List.<Map<String, String>>of()) {
                Map<String, Object> row = new LinkedHashMap<>(part);
                row.put("workCode", work.workCode);
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            return Map.of("status", "00", "failure", "No details found for the chosen activities");
        }
        return Map.of("status", "01", "customeResponseTage", rows);
    }

    private static Map<String, String> saveWorkProgress(RsaKey key, Map<String, String> form) {
        try {
            Map<String, String> record = new LinkedHashMap<>();
            for (String field : new String[]{"userId", "wrkcode", "physclprgrssastcd", "stagecode", "ipaddress", "remark",
                    "photolongitude", "photolatitude", "photoaccuracy", "devicedesc"}) {
                record.put(field, rsaDecrypt(key, form.get(field)));
            }
            for (String field : new String[]{"mul_geotag", "capturetime", "uploadorsynctime"}) {
                record.put(field, aesDecrypt(data.appKey, form.get(field)));
            }
            record.put("image", String.valueOf(Base64.getDecoder().decode(form.get("image")).length));
            boolean knownWork = data.works.stream().anyMatch(work -> work.workCode.equals(record.get("wrkcode")));
            if (!knownWork) {
                return Map.of("message", "Failure");
            }
            savedRecords.add(record);
            return Map.of("message", "Success");
        } catch (Exception e) {
            return Map.of("message", "Failure");
        }
    }

    private static User findUser(String userName, String password) {
        for (User user : data.users) {
            if (user.userName.equals(userName) && user.password.equals(password)) {
                return user;
            }
        }
        return null;
    }

    /** The works of the plan unit and year; with a list of codes, only those. */
    private static List<Work> works(String planUnitCode, String planYear, List<String> codes) {
        List<Work> found = new ArrayList<>();
        for (Work work : data.works) {
            if (String.valueOf(work.planUnitCode).equals(planUnitCode) && work.planYear.equals(planYear)
                    && (codes == null || codes.contains(work.workCode))) {
                found.add(work);
            }
        }
        return found;
    }

    /** A fresh RSA key pair for the device; the answer's enKey is "n-e". */
    private static String issueKey(String device) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        java.security.KeyPair pair = generator.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
        keys.put(device, new RsaKey(publicKey.getModulus(), ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent()));
        return publicKey.getModulus() + "-" + publicKey.getPublicExponent();
    }

    /** The text of c^d mod n; throws when the number is out of range or is not UTF-8 text. */
    static String rsaDecrypt(RsaKey key, String field) throws Exception {
        BigInteger cipher = new BigInteger(field);
        if (cipher.signum() < 0 || cipher.compareTo(key.n) >= 0) {
            throw new IllegalArgumentException("out of range");
        }
        byte[] bytes = cipher.modPow(key.d, key.n).toByteArray();
        int start = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
        return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes, start, bytes.length - start)).toString();
    }

    private static Cipher aes(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return cipher;
    }

    static String aesEncrypt(String key, String text) throws Exception {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String aesDecrypt(String key, String text) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
