/*
 * A stand-in for the outside services the app talks HTTP to, which can't be had here: the room
 * service ("ClientAPI": update check, room type and room checks, documents, voice clips, gifts,
 * the in-room user list, check-in and flowers), the organisation's school platform (public key,
 * login, course calendar, lessons by date, entering a classroom, replays, password change,
 * logout), the document host serving page files, the web site's files (the update archive, the
 * agreement pages), and the two HttpDNS look-ups, which answer the local address. It is not part
 * of the app.
 *
 * An uploaded PDF is split into one-page PDFs, its pages, and listed with its cospdfpath; an
 * uploaded zip is H5 courseware (fileprop 3) whose preloadingzip is the zip itself.
 *
 * Its data come from data.json beside this file. What changes at run time (uploads, deletions,
 * passwords, tokens, gifts, who joined) is kept in memory. It listens on 127.0.0.1 only, plain
 * HTTP; listen(port, sslContext) adds an HTTPS listener once a certificate is at hand.
 * Run by hand: java -cp <classes>:<org.json jar> server.StandInServer [data.json] [port...]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.SSLContext;

/**
 * Serves every request through one handler. Each listener passes the exchange to handle, which
 * parses it into a Request, asks route for a reply while holding this object's monitor, and turns
 * the reply into a response by its type: null gives a 404, bytes give a file typed by its path, a
 * JSONObject gives JSON, and anything else gives text. All listeners share one daemon pool and one
 * in-memory state: the rooms and documents built by load, login tokens and their sign keys, joined
 * users, gifts and voice clips. start loads that data and listen only adds sockets, so start must
 * come first. Room-service replies carry "result", school-platform replies "code" and "info".
 */
public class StandInServer {

    /**
     * Both the bind address and the address every DNS answer gives, so the app's look-ups lead
     * back to these listeners.
     */
    private static final String LOCAL = "127.0.0.1";
    /**
     * Seconds of time-to-live reported by both DNS answers.
     */
    private static final int DNS_TTL = 60;
    /**
     * Page size for getLessonsByDate: page 2 covers the sorted lessons at indexes 20 to 39.
     */
    private static final int LESSONS_PER_PAGE = 20;
    /** Room roles: 0 teacher (chairman), 1 assistant, 2 student, 4 patrol. */
    private static final Set<Integer> ROLES = new HashSet<>(Arrays.asList(0, 1, 2, 4));
    /** School-platform calls that carry the login token in header "token", signed (sign). */
    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList(
            "/teacher/Personalcourse/teachCourseList", "/student/Mycourse/studentCourseList",
            "/teacher/Personalcourse/getLessonsByDate", "/student/Mycourse/getLessonsByDate",
            "/teacher/Personalcourse/intoClassroom", "/student/Mycourse/intoClassroom",
            "/teacher/Personalcourse/getPeriodinfo", "/student/Mycourse/getLessonsPlayback",
            "/teacher/Teacher/updatePass", "/student/User/updateUserPass",
            "/index/Login/exitLogin"));
    /**
     * Group 1 is the fileid and group 2 the page number, so /docs/7/page-3.pdf asks for page 3 of
     * document 7.
     */
    private static final Pattern PAGE = Pattern.compile("/docs/([^/]+)/page-(\\d+)\\.\\w+");
    /** The file as it was uploaded. */
    private static final Pattern SOURCE = Pattern.compile("/docs/([^/]+)/source\\.\\w+");

    /** A room document: its getroomfile entry and its page files. */
    private static final class Doc {
        /**
         * The room the document belongs to; listing and deletion both compare it with the
         * request's serial.
         */
        final String serial;
        /**
         * False for an upload sent with writedb "0": its files are still served by path, but
         * getroomfile leaves it out and delroomfile refuses it.
         */
        final boolean listed;
        /**
         * The getroomfile entry; upload answers with a copy of it.
         */
        final JSONObject info;
        /**
         * In page order: page n is served from index n - 1.
         */
        final List<byte[]> pages;
        /**
         * Set only by upload; documents from the data file keep null here, so their source path
         * answers 404.
         */
        byte[] source;

        Doc(String serial, boolean listed, JSONObject info, List<byte[]> pages) {
            this.serial = serial;
            this.listed = listed;
            this.info = info;
            this.pages = pages;
        }
    }

    /**
     * Every listener made by listen, closed together by stop.
     */
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * One pool shared by all listeners; its threads are daemons, so they do not by themselves keep
     * the JVM running.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    /**
     * Made anew for each instance, so the key that getPublicKey hands out changes at every start,
     * and decrypt needs its private half.
     */
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    /**
     * The whole data file. rooms and docs are built from it once, while users, lessons, files and
     * update are read from it on each request. A password change writes into the user object here
     * and lasts until restart.
     */
    private JSONObject data = new JSONObject();
    /**
     * Keyed by serial; these are the data file's own room objects.
     */
    private final Map<String, JSONObject> rooms = new LinkedHashMap<>();
    /**
     * Documents of all rooms together; insertion order is the order getroomfile lists them in.
     */
    private final Map<String, Doc> docs = new LinkedHashMap<>();                    // by fileid
    /**
     * Each token maps to a user object from the data; a new login drops the user's earlier token.
     */
    private final Map<String, JSONObject> tokens = new HashMap<>();                 // token → user
    /**
     * The "key" field sent at login, used first in the signature suffix of that token's calls.
     */
    private final Map<String, String> signKeys = new HashMap<>();                   // token → login key
    /**
     * Lesson ids whose teacher called intoClassroom; students may enter these before the start
     * time.
     */
    private final Set<Integer> opened = new HashSet<>();                            // lessons their teacher entered
    /**
     * Filled only by checkroom; read by user_list.
     */
    private final Map<String, Map<String, JSONObject>> joined = new HashMap<>();    // serial → peer → user
    /**
     * The key is the serial, a space and the receiver's id; the value maps each sender id to that
     * sender's entry with its running giftnumber.
     */
    private final Map<String, JSONObject> gifts = new HashMap<>();   // "serial receiver" → sender → entry
    /**
     * Keyed by the path it is served at, under /voice/.
     */
    private final Map<String, byte[]> voices = new HashMap<>();                    // path → clip
    /**
     * The fileid the next upload takes; addDoc keeps it above every numeric fileid seen, whether
     * from the data file or an upload.
     */
    private int nextFileId = 1;

    /**
     * Only makes the key pair; nothing listens until start.
     */
    public StandInServer() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024); // the app encrypts 117-byte chunks: the most a 1024-bit key takes
            keys = gen.generateKeyPair();
        } catch (Exception e) {
            // A failure to make the key pair surfaces as an unchecked exception from the
            // constructor.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Arguments: the data file, the first port (8080 by default), then any further plain-HTTP
     * ports; all of them share this one instance's state.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        String file = args.length > 0 ? args[0] : "stubs/server/data.json";
        int port = server.start(file, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("stand-in server: http://" + LOCAL + ":" + port);
        for (int i = 2; i < args.length; i++) {
            System.out.println("stand-in server: http://" + LOCAL + ":" + server.listen(Integer.parseInt(args[i]), null));
        }
    }

    /** Loads the data file and listens on port (0: any free one); returns the bound port. */
    public int start(String dataFile, int port) throws IOException {
        // The file is closed once the data are loaded and the first listener is up.
        try (InputStream in = new FileInputStream(dataFile)) {
            return start(in, port);
        }
    }

    /**
     * Any failure to read or load the data, such as bad JSON or a document without pages, comes
     * back as IOException with the cause, and then no listener is opened.
     */
    public int start(InputStream dataJson, int port) throws IOException {
        try {
            load(new String(Request.readAll(dataJson), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("bad data file: " + e, e);
        }
        return listen(port, null);
    }

    /** One more listener on the same data: HTTPS when ssl is given. Returns the bound port. */
    public synchronized int listen(int port, SSLContext ssl) throws IOException {
        // Bound to loopback only; port 0 lets the system choose, and the chosen port is read back
        // below.
        InetSocketAddress at = new InetSocketAddress(InetAddress.getByName(LOCAL), port);
        HttpServer server;
        if (ssl == null) {
            // A backlog of 0 leaves the queue length to the system default.
            server = HttpServer.create(at, 0);
        } else {
            HttpsServer https = HttpsServer.create(at, 0);
            // The given context supplies the certificate this listener presents.
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        }
        // One context at "/" catches every path; route decides what each path means.
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    /**
     * stop(0) closes each listener without waiting for open exchanges. The pool is shut down too,
     * so stop ends this instance; LocalSetting drops it and builds a new one on the next start.
     */
    public synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        pool.shutdownNow();
    }

    private void load(String text) throws Exception {
        data = new JSONObject(text);
        // A missing "rooms" key gives an empty array, so a data file of {} yields a server with no
        // rooms.
        JSONArray list = array(data, "rooms");
        for (int i = 0; i < list.length(); i++) {
            JSONObject room = list.getJSONObject(i);
            String serial = room.getString("serial");
            rooms.put(serial, room);
            JSONArray roomDocs = array(room, "documents");
            for (int j = 0; j < roomDocs.length(); j++) {
                JSONObject d = roomDocs.getJSONObject(j);
                List<byte[]> pages = new ArrayList<>();
                // Each page is required and stored as Base64 text; it is decoded once here.
                JSONArray b64 = d.getJSONArray("pages");
                for (int k = 0; k < b64.length(); k++) {
                    pages.add(Base64.getDecoder().decode(b64.getString(k)));
                }
                String name = d.getString("filename");
                // Data-file documents are always listed, and their type is the filename's
                // extension.
                Doc doc = addDoc(serial, d.getString("fileid"), name, extension(name), pages, true);
                // Every field but pages is copied over the defaults addDoc wrote, so the data file
                // can also replace swfpath, fileprop and the like.
                for (Iterator<String> keys = d.keys(); keys.hasNext(); ) { // further fields, e.g. "warmvideo"
                    String key = keys.next();
                    if (!key.equals("pages")) {
                        doc.info.put(key, d.get(key));
                    }
                }
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Reading and parsing the body happen outside the lock; only route runs under it,
            // which is what guards all the maps and counters.
            Request r = new Request(ex);
            Object reply;
            synchronized (this) {
                // The same monitor as listen and stop, so a reply is never built while listeners
                // are being added or closed.
                reply = route(r);
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", "no such path".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                // Typed by the path's extension; when the JDK's name table does not know it,
                // octet-stream is sent.
                String type = URLConnection.guessContentTypeFromName(r.path);
                send(ex, 200, type == null ? "application/octet-stream" : type, (byte[]) reply);
            } else {
                // Only a JSONObject is sent as JSON; strings such as the "/d" answer go as plain
                // text.
                String type = reply instanceof JSONObject ? "application/json" : "text/plain";
                send(ex, 200, type + "; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any exception from parsing or routing, including a JSON error from a malformed
            // field, becomes a 500 carrying the exception's text.
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the server that no body follows, whereas 0 would mean a chunked
        // body; an empty reply such as "/d" without dn is therefore a 200 with no body.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private Object route(Request r) throws Exception {
        // Read once from the query or the body; most room calls need it.
        String serial = r.f("serial");
        switch (r.path) {
            case "/ClientAPI/checkupdateinfo":
                return checkUpdate(r);
            case "/ClientAPI/checkroomtype":
                return checkRoomType(serial);
            case "/ClientAPI/checkroom":
                return checkRoom(r, serial);
            case "/ClientAPI/getroomfile":
                return roomFiles(serial);
            case "/ClientAPI/uploaddocument":
                return upload(r, serial);
            case "/ClientAPI/delroomfile":
                return deleteFile(serial, r.f("fileid"));
            case "/ClientAPI/voice_file":
                return voice(r);
            case "/ClientAPI/sendgift":
                return sendGift(r, serial);
            case "/ClientAPI/getgiftinfo":
                return giftInfo(serial, r.f("receiveid"));
            case "/ClientAPI/roomstart":
            case "/ClientAPI/roomover":
            case "/ara-room-api/room/user_check_in":
            case "/ara-room-api/room/send_flowers":
                // These four calls only check that the room exists and record nothing.
                return result(rooms.containsKey(serial) ? 0 : 4007);
            case "/ara-room-api/room/user_list":
                return userList(r, serial);
            case "/index/Login/getPublicKey":
                // The public key in its standard X.509 encoding, as Base64; loginV1 data must be
                // encrypted with it.
                return new JSONObject().put("key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            case "/index/Login/loginV1":
                return login(r.f("login_data"));
            // An empty ws_domain yields an empty data object.
            case "/v1/httpdns/clouddns": { // {"data":{host:{"ips":[ip],"ttl":s}}}
                String host = r.f("ws_domain");
                JSONObject hosts = new JSONObject();
                if (!host.isEmpty()) {
                    hosts.put(host, new JSONObject().put("ips", new JSONArray().put(LOCAL)).put("ttl", DNS_TTL));
                }
                return new JSONObject().put("data", hosts);
            }
            case "/d": // "ip,ttl"
                // A missing dn yields an empty answer instead of an address.
                return r.f("dn").isEmpty() ? "" : LOCAL + "," + DNS_TTL;
            default:
                break;
        }
        // Paths outside the switch are tried in this order: document files, voice clips, the data
        // file's files, and then the signed school calls; anything else is null and so a 404.
        if (r.path.startsWith("/docs/")) {
            return page(r.path);
        }
        if (r.path.startsWith("/voice/")) {
            return voices.get(r.path);
        }
        JSONObject files = data.optJSONObject("files"); // path → the file in Base64
        // The lookup uses the normalised path, so a doubled slash in the request still finds the
        // entry.
        if (files != null && files.has(r.path)) {
            return Base64.getDecoder().decode(files.getString(r.path));
        }
        // Only the paths in SIGNED reach school; every other path answers 404.
        return SIGNED.contains(r.path) ? school(r) : null;
    }

    // ---- room service -------------------------------------------------------------------------

    private JSONObject checkUpdate(Request r) throws Exception {
        // Versions are compared as numbers, and a missing or non-numeric request version counts as
        // 0. With update.version 5, version "4" gets the update's flag (2 when unset) and its
        // updateaddr, while "5" gets updateflag 0.
        JSONObject update = data.optJSONObject("update");
        // Without an "update" object, or without a numeric version in it, no version is ever
        // newer.
        boolean newer = update != null && update.optLong("version") > num(r.f("version"), 0);
        JSONObject o = result(0).put("updateflag", newer ? update.optInt("updateflag", 2) : 0);
        return newer ? o.put("updateaddr", update.optString("updateaddr")) : o;
    }

    /**
     * grouproom is answered as text, "0" when the room does not set it.
     */
    private JSONObject checkRoomType(String serial) throws Exception {
        JSONObject room = rooms.get(serial);
        if (room == null) {
            return result(4007);
        }
        return result(0).put("data", new JSONObject()
                .put("roomtype", room.optInt("roomtype"))
                .put("needpwd", room.optInt("needpwd"))
                .put("grouproom", room.optString("grouproom", "0")));
    }

    /** 4007 no such room, 4012 no such role, 4110 password needed, 4008 wrong password. */
    private JSONObject checkRoom(Request r, String serial) throws Exception {
        JSONObject room = rooms.get(serial);
        if (room == null) {
            return result(4007);
        }
        // An empty userrole means student (2); a non-numeric one becomes -1 and is refused with
        // 4012, as is "3".
        int role = r.f("userrole").isEmpty() ? 2 : (int) num(r.f("userrole"), -1);
        if (!ROLES.contains(role)) {
            return result(4012);
        }
        JSONObject passwords = room.optJSONObject("passwords");
        // Passwords are keyed by the role number as text; a role without an entry needs no
        // password.
        String needed = passwords == null ? "" : passwords.optString(String.valueOf(role));
        String given = r.f("password");
        // The empty-password check comes first, so a missing password gives 4110 even though it
        // would also fail to match.
        if (!needed.isEmpty() && given.isEmpty()) {
            return result(4110);
        }
        if (!needed.isEmpty() && !needed.equals(given)) {
            return result(4008);
        }
        // Without a userid a random peer id is made. A repeated userid replaces the earlier entry
        // with a new ts, which moves that user later in user_list's join order.
        String peer = r.f("userid").isEmpty() ? "p" + Long.toHexString(random.nextLong()) : r.f("userid");
        JSONObject user = new JSONObject().put("id", peer).put("nickname", r.f("nickname"))
                .put("role", role).put("ts", System.currentTimeMillis());
        Map<String, JSONObject> inRoom = joined.get(serial);
        if (inRoom == null) {
            joined.put(serial, inRoom = new LinkedHashMap<>());
        }
        inRoom.put(peer, user);
        // Copied through its text, so the removals below leave the stored room untouched.
        JSONObject settings = new JSONObject(room.toString());
        settings.remove("passwords");
        settings.remove("needpwd");
        settings.remove("documents");
        // putOpt skips a null value, so a room without a theme answers without that key.
        Object theme = settings.remove("theme"); // the room's theme is answered beside the room
        // Both document-server addresses are the Host header the client used, so page URLs lead
        // back to this same listener.
        return result(0).put("roomrole", role).put("nickname", r.f("nickname")).put("thirdid", peer)
                .put("serial", serial).put("ClassDocServerAddr", r.host())
                .put("DocServerAddrBackup", r.host()).put("room", settings).putOpt("theme", theme);
    }

    /** -1 for an unknown room: the whiteboard's only failure answer. */
    private JSONObject roomFiles(String serial) throws Exception {
        if (!rooms.containsKey(serial)) {
            return result(-1);
        }
        JSONArray list = new JSONArray();
        // Documents of all rooms are scanned; only listed ones of this room are answered, in
        // insertion order.
        for (Doc d : docs.values()) {
            if (d.listed && d.serial.equals(serial)) {
                list.put(d.info);
            }
        }
        return result(0).put("roomfile", list);
    }

    /** Stores the form's file ("filedata", else the first file) as a one-page document. */
    private JSONObject upload(Request r, String serial) throws Exception {
        if (!rooms.containsKey(serial)) {
            return result(4007);
        }
        // The "filedata" part is used when present, else the first file in form order.
        Request.Part part = r.files.containsKey("filedata") ? r.files.get("filedata")
                : r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (part == null) {
            // A form without any file answers -1.
            return result(-1);
        }
        // fileoldname and filetype override the part's own name and extension. For "a.PDF" with no
        // filetype, the type "PDF" is split as a PDF, because the match ignores case, and addDoc
        // then lowercases it.
        String name = r.f("fileoldname").isEmpty() ? part.filename : r.f("fileoldname");
        String type = r.f("filetype").isEmpty() ? extension(name) : r.f("filetype");
        // Any other type keeps the whole upload as its single page.
        List<byte[]> pages = type.equalsIgnoreCase("pdf") ? pdfPages(part.bytes) : Collections.singletonList(part.bytes);
        // Only writedb "0" makes the document unlisted; an absent writedb lists it.
        Doc d = addDoc(serial, String.valueOf(nextFileId), name, type, pages, !"0".equals(r.f("writedb")));
        d.source = part.bytes;
        // The result field goes on a copy, so the stored entry never carries one.
        return new JSONObject(d.info.toString()).put("result", 0);
    }

    private Doc addDoc(String serial, String fileid, String name, String type, List<byte[]> pages,
                       boolean listed) throws Exception {
        // Only letters and digits are kept, lowercased, so "P.D-F" becomes "pdf"; a type left
        // empty falls back to png.
        type = type.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        if (type.isEmpty()) {
            type = "png";
        }
        // The size of the pages, which for a PDF is that of the split pages, not of the upload.
        long size = 0;
        for (byte[] p : pages) {
            size += p.length;
        }
        // Page n is served at stripExtension(swfpath) + "-" + n + "." + filetype.
        String swfpath = "/docs/" + fileid + "/page." + type;
        // uploadtime uses the server's local time zone.
        JSONObject info = new JSONObject().put("fileid", fileid).put("filename", name)
                .put("filetype", type).put("swfpath", swfpath).put("downloadpath", swfpath)
                .put("pagenum", pages.size()).put("size", size).put("status", 1).put("fileprop", 0)
                .put("type", "0").put("isconvert", 1)
                .put("uploadtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // the further fields the whiteboard reads for a file, "" or 0 where they don't apply
        for (String key : new String[]{"cospdfpath", "preloadingzip", "pdfpath", "filepath", "newfilename",
                "uploadusername", "action"}) {
            info.put(key, "");
        }
        for (String key : new String[]{"animation", "filecategory", "filesetup", "isContentDocument", "warmvideo",
                "uploaduserid", "companyid", "fileserverid", "currenttime"}) {
            info.put(key, 0);
        }
        // This path answers only once upload has set Doc.source.
        String source = "/docs/" + fileid + "/source." + type;
        if (type.equals("pdf")) {
            info.put("cospdfpath", source);
        } else if (type.equals("zip")) {
            info.put("fileprop", 3).put("preloadingzip", source);
        }
        Doc d = new Doc(serial, listed, info, pages);
        // A fileid already present is replaced, even when it belonged to another room.
        docs.put(fileid, d);
        // fileid "7" raises the counter to at least 8; a non-numeric fileid reads as 0 and changes
        // nothing.
        nextFileId = (int) Math.max(nextFileId, num(fileid, 0) + 1);
        return d;
    }

    /**
     * Answers code and msg instead of result. The room is checked before the file, and only a
     * listed document of this room is removed; its paths answer 404 afterwards.
     */
    private JSONObject deleteFile(String serial, String fileid) throws Exception {
        Doc d = docs.get(fileid);
        if (!rooms.containsKey(serial)) {
            return new JSONObject().put("code", 4007).put("msg", "no such room");
        }
        if (d == null || !d.listed || !d.serial.equals(serial)) {
            return new JSONObject().put("code", -1).put("msg", "no such file in this room");
        }
        docs.remove(fileid);
        return new JSONObject().put("code", 0).put("msg", "deleted");
    }

    /** Each page of a PDF as a PDF of its own. */
    private static List<byte[]> pdfPages(byte[] pdf) throws IOException {
        List<byte[]> pages = new ArrayList<>();
        // Bytes that are not a PDF make loading throw, which handle answers with a 500.
        try (PDDocument whole = Loader.loadPDF(pdf)) {
            // The Splitter's default gives one document per page; each is saved and closed here,
            // and the whole file is closed by the try.
            for (PDDocument page : new Splitter().split(whole)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                page.save(out);
                page.close();
                pages.add(out.toByteArray());
            }
        }
        return pages;
    }

    private byte[] page(String path) {
        // The source pattern is tried first; page paths then go through PAGE.
        Matcher source = SOURCE.matcher(path);
        if (source.matches()) {
            Doc d = docs.get(source.group(1));
            return d == null ? null : d.source;
        }
        Matcher m = PAGE.matcher(path);
        Doc d = m.matches() ? docs.get(m.group(1)) : null;
        // An unknown document or a page number outside 1 to pagenum answers null, a 404:
        // /docs/3/page-2.pdf for a one-page document 3 gives no file.
        int n = d == null ? 0 : (int) num(m.group(2), 0);
        return n >= 1 && n <= d.pages.size() ? d.pages.get(n - 1) : null;
    }

    private JSONObject voice(Request r) throws Exception {
        // The clip must come in a file part named "voice".
        Request.Part part = r.files.get("voice");
        if (part == null) {
            return new JSONObject().put("code", -1).put("msg", "no voice part");
        }
        // Named by count, so a second clip "a.aac" is stored at /voice/2.aac; the extension keeps
        // letters and digits only.
        String path = "/voice/" + (voices.size() + 1) + "." + extension(part.filename).replaceAll("[^A-Za-z0-9]", "");
        voices.put(path, part.bytes);
        // The URL always says http and names the Host the client used.
        return new JSONObject().put("code", 0).put("url", "http://" + r.host() + path);
    }

    /** One gift from sendid to each receivearr[peerId]; counted per receiver and sender. */
    private JSONObject sendGift(Request r, String serial) throws Exception {
        if (!rooms.containsKey(serial)) {
            return result(4007);
        }
        // Receivers come from the field names: a field receivearr[u5] counts one gift from sendid
        // to u5, whatever its value.
        String sender = r.f("sendid");
        for (String key : r.fields.keySet()) {
            if (key.startsWith("receivearr[") && key.endsWith("]")) {
                String receiver = key.substring("receivearr[".length(), key.length() - 1);
                JSONObject bySender = gifts.get(serial + " " + receiver);
                if (bySender == null) {
                    gifts.put(serial + " " + receiver, bySender = new JSONObject());
                }
                JSONObject entry = bySender.optJSONObject(sender);
                if (entry == null) {
                    // The sender's name is recorded only with that sender's first gift to this
                    // receiver.
                    bySender.put(sender, entry = new JSONObject().put("sendid", sender)
                            .put("sendname", r.f("sendname")).put("giftnumber", 0));
                }
                entry.put("giftnumber", entry.getInt("giftnumber") + 1);
            }
        }
        // A request without any receivearr field counts nothing and still answers 0.
        return result(0);
    }

    private JSONObject giftInfo(String serial, String receiver) throws Exception {
        if (!rooms.containsKey(serial)) {
            return result(4007);
        }
        JSONArray list = new JSONArray();
        JSONObject bySender = gifts.get(serial + " " + receiver);
        // One entry per sender with their total, in the order the JSONObject yields its keys; a
        // receiver without gifts gets an empty list.
        for (String sender : bySender == null ? new ArrayList<String>() : names(bySender)) {
            list.put(bySender.getJSONObject(sender));
        }
        return result(0).put("giftinfo", list);
    }

    /** Those who passed checkroom, filtered by role and nickname, in join order, paged. */
    private JSONObject userList(Request r, String serial) throws Exception {
        if (!rooms.containsKey(serial)) {
            return result(4007);
        }
        // role is JSON array text such as "[0,2]"; an empty value keeps every role, and malformed
        // text throws and answers 500.
        JSONArray roles = new JSONArray(r.f("role").isEmpty() ? "[]" : r.f("role"));
        Set<Integer> wanted = new HashSet<>();
        for (int i = 0; i < roles.length(); i++) {
            wanted.add(roles.getInt(i));
        }
        List<JSONObject> users = new ArrayList<>();
        Map<String, JSONObject> inRoom = joined.get(serial);
        for (JSONObject u : inRoom == null ? new ArrayList<JSONObject>() : inRoom.values()) {
            // search matches any part of the nickname; an empty search matches everyone.
            if ((wanted.isEmpty() || wanted.contains(u.getInt("role")))
                    && u.getString("nickname").contains(r.f("search"))) {
                users.add(u);
            }
        }
        // Sorted by the time of the latest checkroom; an order containing "desc" reverses it.
        users.sort((a, b) -> Long.compare(a.optLong("ts"), b.optLong("ts")));
        if (r.f("order").contains("desc")) {
            Collections.reverse(users);
        }
        int start = (int) num(r.f("start"), 0);
        // start and max page the list: with 5 users, start 2 and max 2 give the users at indexes 2
        // and 3, and a start past the end gives none.
        int end = (int) Math.min(users.size(), start + num(r.f("max"), users.size()));
        JSONArray out = new JSONArray();
        for (int i = start; i < end; i++) {
            // Each user goes out as JSON text inside "properties", not as a nested object.
            out.put(new JSONObject().put("properties", users.get(i).toString()));
        }
        return result(0).put("data", out);
    }

    // ---- school platform ----------------------------------------------------------------------

    /** loginV1: 10213 unknown domain/account, 10221 wrong password. One token per user. */
    private JSONObject login(String loginData) throws Exception {
        JSONObject in;
        try {
            in = new JSONObject(decrypt(loginData));
        } catch (Exception e) {
            // Any failure to decrypt the data or to read the result as JSON answers -1.
            return code(-1, "login_data cannot be decrypted");
        }
        JSONObject found = null;
        JSONArray users = array(data, "users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            // The domain matches without regard to case and the account exactly; the loop does not
            // stop, so the last matching user wins.
            if (u.optString("domain").equalsIgnoreCase(in.optString("domain"))
                    && u.optString("account").equals(in.optString("admin_account"))) {
                found = u;
            }
        }
        if (found == null) {
            return code(10213, "no such account");
        }
        if (!found.optString("password").equals(in.optString("admin_pwd"))) {
            return code(10221, "wrong password");
        }
        final JSONObject user = found;
        tokens.values().removeIf(u -> u == user); // an older session's token now gets -40666
        // 16 random bytes become a 32-character hex token.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user);
        signKeys.put(token.toString(), in.optString("key"));
        JSONObject out = new JSONObject().put("token", token.toString());
        // A field the user lacks is left out, because putting a null value removes the key.
        for (String key : new String[]{"uid", "organid", "usertype", "nickname", "mobile", "imageurl"}) {
            out.put(key, user.opt(key));
        }
        return code(0, "ok").put("data", out);
    }

    /** The app's chunked form: each RSA block Base64-encoded on its own, then concatenated. */
    private String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // The modulus size sets the block: 128 bytes for a 1024-bit key, which is 172 Base64
        // characters with padding. That fixed width lets the text be split without separators.
        int blockBytes = (((RSAPublicKey) keys.getPublic()).getModulus().bitLength() + 7) / 8;
        int piece = (blockBytes + 2) / 3 * 4; // 172 characters for a 1024-bit key
        // A '+' turns into a space when a form value is URL-decoded, so spaces are turned back
        // before Base64 decoding.
        text = text.replace(' ', '+');
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i += piece) {
            String chunk = text.substring(i, Math.min(text.length(), i + piece));
            plain.write(cipher.doFinal(Base64.getDecoder().decode(chunk)));
        }
        return new String(plain.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The calls signed with the login token; -40666 for an unknown one, 1 for a wrong signature. */
    private JSONObject school(Request r) throws Exception {
        boolean exit = r.path.equals("/index/Login/exitLogin");
        // exitLogin may send its token as a field; every other call sends it in the "token"
        // header.
        String token = exit && !r.f("token").isEmpty() ? r.f("token") : r.header("token");
        JSONObject user = tokens.get(token);
        if (user == null) {
            return code(-40666, "unknown token, please log in again");
        }
        // The signature covers every query and body field; its suffix is the login key, the
        // starttime header exactly as sent, and the token.
        if (!r.header("sign").equals(sign(r.fields, signKeys.get(token) + r.header("starttime") + token))) {
            return code(1, "bad sign");
        }
        // Logging out also needs a valid signature.
        if (exit) {
            tokens.remove(token);
            return code(0, "logged out");
        }
        // usertype 2 is a teacher, any other value a student.
        boolean teacher = user.optInt("usertype") == 2;
        // The path's /teacher/ or /student/ prefix must match the account kind.
        if (r.path.startsWith("/teacher/") != teacher) {
            return code(1, teacher ? "not a student account" : "not a teacher account");
        }
        String call = r.path.substring(r.path.lastIndexOf('/') + 1);
        switch (call) {
            case "teachCourseList":
            case "studentCourseList":
                return calendar(user, r.f("date"));
            case "getLessonsByDate":
                // A missing, non-numeric or smaller-than-1 pagenum reads as page 1.
                return lessonsByDate(user, r.f("date"), (int) Math.max(1, num(r.f("pagenum"), 1)));
            case "intoClassroom":
                return intoClassroom(user, r.f("toteachid"));
            case "getPeriodinfo":
            case "getLessonsPlayback":
                // A teacher names the lesson by toteachtimeid, a student by toteachid.
                return playback(user, teacher ? r.f("toteachtimeid") : r.f("toteachid"), teacher);
            // The new password goes into the user object in data, so the next login needs it,
            // while the current token stays valid.
            default: // updatePass, updateUserPass
                String pass = r.f("newpass");
                if (!pass.equals(r.f("repass"))) {
                    return code(1, "the two passwords differ");
                }
                // The length is checked only after the two entries agree.
                if (pass.length() < 6 || pass.length() > 20) {
                    return code(1, "a password has 6 to 20 characters");
                }
                user.put("password", pass);
                return code(0, "password changed");
        }
    }

    /** The app's request signature: MD5 (hex) of the fields sorted by name as "k=v&k=v", then key, time and token. */
    private static String sign(Map<String, String> fields, String suffix) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.append(suffix).toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The weeks (Monday first) around the month of date, each day with its number of lessons. */
    private JSONObject calendar(JSONObject user, String date) throws Exception {
        Date day = parse("yyyy-MM-dd", date);
        if (day == null) {
            return code(1, "date must be yyyy-MM-dd");
        }
        Map<String, Integer> perDay = new HashMap<>();
        for (JSONObject lesson : lessonsOf(user)) {
            // Lessons are counted per day string as dayOf gives it.
            perDay.merge(dayOf(lesson), 1, Integer::sum);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        c.set(Calendar.DAY_OF_MONTH, 1);
        int month = c.get(Calendar.MONTH);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d + 5) % 7 is the number of days since
        // Monday: Monday 2 gives 0 and Sunday 1 gives 6. This steps back to the Monday on or
        // before the 1st.
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        JSONArray weeks = new JSONArray();
        // After each whole week c stands on the next Monday, and the loop ends once that Monday
        // lies outside the month, giving 4 to 6 weeks.
        do {
            JSONArray week = new JSONArray();
            for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
                String s = f.format(c.getTime());
                week.put(new JSONObject().put("timestr", s).put("year", s.substring(0, 4))
                        .put("month", s.substring(5, 7)).put("day", s.substring(8))
                        .put("num", perDay.containsKey(s) ? perDay.get(s) : 0));
            }
            weeks.put(week);
        } while (c.get(Calendar.MONTH) == month);
        return code(0, "ok").put("data", weeks);
    }

    private JSONObject lessonsByDate(JSONObject user, String date, int page) throws Exception {
        List<JSONObject> onDay = new ArrayList<>();
        for (JSONObject lesson : lessonsOf(user)) {
            if (dayOf(lesson).equals(date)) {
                onDay.add(lesson);
            }
        }
        // Start times are compared as text, which orders zero-padded HH:mm values.
        onDay.sort((a, b) -> a.optString("starttime").compareTo(b.optString("starttime")));
        boolean teacher = user.optInt("usertype") == 2;
        JSONArray out = new JSONArray();
        // Page 1 covers indexes 0 to 19; a page past the end gives an empty list.
        for (int i = (page - 1) * LESSONS_PER_PAGE; i < Math.min(onDay.size(), page * LESSONS_PER_PAGE); i++) {
            JSONObject l = onDay.get(i);
            // id and toteachid carry the same lesson id.
            JSONObject o = new JSONObject().put("id", l.getInt("id")).put("toteachid", l.getInt("id"))
                    .put("lessonsid", l.optInt("lessonsid")).put("teacherid", l.optInt("teacherid"))
                    .put("coursename", l.optString("coursename")).put("periodname", l.optString("periodname"))
                    .put("starttime", l.optString("starttime")).put("endtime", l.optString("endtime"))
                    .put("imageurl", l.optString("imageurl")).put("courseimage", l.optString("imageurl"));
            int state = state(l); // 0 not started, 1 in class, 2 finished
            if (teacher) {
                // A teacher's classstatus reverses the state (not started 2, in class 1, finished
                // 0), while a student's buttonstatus is the state itself.
                o.put("nickname", teacherName(l)).put("classstatus", new int[]{2, 1, 0}[state]);
            } else {
                o.put("teachername", teacherName(l)).put("buttonstatus", state);
            }
            out.put(o);
        }
        // The list is nested as data.data.
        return code(0, "ok").put("data", new JSONObject().put("data", out));
    }

    /**
     * The room and the password of the user's role in it (teacher 0, student 2). 23001 (busy) for
     * a lesson without a room; -60016 for a student before the lesson, until its teacher enters.
     */
    private JSONObject intoClassroom(JSONObject user, String lessonId) throws Exception {
        // Only the user's own lessons can be found, so another user's lesson answers "no such
        // lesson".
        JSONObject lesson = lessonOf(user, lessonId);
        if (lesson == null) {
            return code(1, "no such lesson");
        }
        JSONObject room = rooms.get(lesson.optString("serial"));
        if (room == null) {
            return code(23001, "the system is busy");
        }
        int role = user.optInt("usertype") == 2 ? 0 : 2;
        if (role == 0) {
            // A teacher's entry opens the lesson whatever the clock says. A student gets in once
            // the lesson has started or its teacher has entered; when the times cannot be parsed
            // the state is 0, and the student must wait for the teacher.
            opened.add(lesson.optInt("id"));
        } else if (state(lesson) == 0 && !opened.contains(lesson.optInt("id"))) {
            return code(-60016, "wait for the teacher");
        }
        JSONObject passwords = room.optJSONObject("passwords");
        // The password is the one for the user's role in this room, and ts is in seconds.
        JSONObject urlParam = new JSONObject().put("serial", room.getString("serial"))
                .put("userpassword", passwords == null ? "" : passwords.optString(String.valueOf(role)))
                .put("username", user.optString("nickname")).put("usertype", String.valueOf(role))
                .put("ts", System.currentTimeMillis() / 1000);
        return code(0, "ok").put("data", new JSONObject().put("urlParam", urlParam));
    }

    private JSONObject playback(JSONObject user, String lessonId, boolean teacher) throws Exception {
        JSONObject lesson = lessonOf(user, lessonId);
        if (lesson == null) {
            return code(1, "no such lesson");
        }
        // video is the lesson's "replays" array, or an empty one when it has none.
        JSONObject p = new JSONObject().put("teachername", teacherName(lesson))
                .put("starttime", dayOf(lesson) + " " + lesson.optString("starttime"))
                .put("lessonsname", lesson.optString("periodname")).put("video", array(lesson, "replays"));
        // A teacher gets the details nested as data.playback.data, a student directly under data.
        return code(0, "ok").put("data", teacher ? new JSONObject().put("playback", new JSONObject().put("data", p)) : p);
    }

    /** A teacher's own lessons, or those a student is in. */
    private List<JSONObject> lessonsOf(JSONObject user) throws Exception {
        boolean teacher = user.optInt("usertype") == 2;
        int uid = user.optInt("uid");
        List<JSONObject> out = new ArrayList<>();
        JSONArray lessons = array(data, "lessons");
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject l = lessons.getJSONObject(i);
            // A teacher matches on teacherid. For a student the loop scans studentids; its
            // condition stops it at once for a teacher.
            boolean mine = teacher && l.optInt("teacherid") == uid;
            JSONArray students = array(l, "studentids");
            for (int j = 0; !teacher && j < students.length(); j++) {
                mine |= students.getInt(j) == uid;
            }
            if (mine) {
                out.add(l);
            }
        }
        return out;
    }

    private JSONObject lessonOf(JSONObject user, String lessonId) throws Exception {
        for (JSONObject l : lessonsOf(user)) {
            // The id is compared as the integer's text, so "007" does not find lesson 7.
            if (String.valueOf(l.optInt("id")).equals(lessonId)) {
                return l;
            }
        }
        return null;
    }

    private String teacherName(JSONObject lesson) throws Exception {
        JSONArray users = array(data, "users");
        for (int i = 0; i < users.length(); i++) {
            // The first user whose uid is the lesson's teacherid gives the name; with no such user
            // the name is "".
            if (users.getJSONObject(i).optInt("uid") == lesson.optInt("teacherid")) {
                return users.getJSONObject(i).optString("nickname");
            }
        }
        return "";
    }

    /** A lesson's day: "yyyy-MM-dd", or "today", "today+N", "today-N". */
    private static String dayOf(JSONObject lesson) {
        String d = lesson.optString("date");
        if (!d.startsWith("today")) {
            return d;
        }
        Calendar c = Calendar.getInstance();
        // "today+2" leaves "+2", read as 2 days ahead; "today-1" reads as -1, and a bare "today"
        // or an unreadable offset as 0.
        c.add(Calendar.DAY_OF_MONTH, (int) num(d.substring(5).replace("+", ""), 0));
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** 0 before the lesson, 1 during it, 2 after it, by the clock. */
    private static int state(JSONObject lesson) {
        Date start = parse("yyyy-MM-dd HH:mm", dayOf(lesson) + " " + lesson.optString("starttime"));
        Date end = parse("yyyy-MM-dd HH:mm", dayOf(lesson) + " " + lesson.optString("endtime"));
        long now = System.currentTimeMillis();
        // Unparsable times count as not started; otherwise 1 runs from the start up to the end,
        // and 2 from the end on.
        return start == null || end == null || now < start.getTime() ? 0 : now < end.getTime() ? 1 : 2;
    }

    // ---- small helpers ------------------------------------------------------------------------

    private static JSONObject result(int result) throws Exception {
        return new JSONObject().put("result", result);
    }

    private static JSONObject code(int code, String info) throws Exception {
        return new JSONObject().put("code", code).put("info", info);
    }

    /**
     * A missing key gives a new empty array that is not attached to o, so writing into it changes
     * nothing.
     */
    private static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static List<String> names(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            out.add(it.next());
        }
        return out;
    }

    /**
     * A name without a dot yields the whole name, "a.tar.gz" yields "gz", and a trailing dot
     * yields "".
     */
    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static long num(String s, long fallback) {
        try {
            // Surrounding spaces are allowed; text out of long's range, like any non-number, gives
            // the fallback.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Date parse(String pattern, String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            // Parsing is strict, so a month of 13 gives null instead of rolling into the next
            // year.
            f.setLenient(false);
            return f.parse(s);
        } catch (java.text.ParseException e) {
            return null;
        }
    }
}
