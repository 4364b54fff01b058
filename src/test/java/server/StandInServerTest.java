/*
 * Tests the stand-in for the outside room service and school platform, which can't be had here
 * (stubs/server), over HTTP on a free local port.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardavex.whiteboardsdk.utils.SignUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class StandInServerTest {

    private static final String DATA = "{'rooms':[{'serial':'42','roomtype':3,'maxvideo':2,'needpwd':1,"
            + "'passwords':{'0':'teach','2':''},'documents':[{'fileid':'1','filename':'a.png','pages':['AAE=']}]}],"
            + "'users':[{'domain':'a-rather-long-school-domain.example','account':'a.rather.long.teacher.account',"
            + "'password':'secret-pw','usertype':2,'uid':7,'nickname':'T'}]}";
    private StandInServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = new StandInServer();
        base = "http://127.0.0.1:" + server.start(new ByteArrayInputStream(DATA.replace('\'', '"').getBytes("UTF-8")), 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void checkroomChecksThePasswordOfTheRoleAsked() throws Exception {
        JSONObject ok = post("/ClientAPI/checkroom", "serial=42&userrole=0&password=teach&nickname=T");
        assertEquals(0, ok.getInt("result"));
        assertEquals(0, ok.getInt("roomrole"));
        assertEquals("42", ok.getJSONObject("room").getString("serial"));
        assertEquals(4008, post("/ClientAPI/checkroom", "serial=42&userrole=0&password=bad").getInt("result"));
        assertEquals(0, post("/ClientAPI/checkroom", "serial=42&userrole=2").getInt("result"));
        assertEquals(4007, post("/ClientAPI/checkroom", "serial=43&userrole=2").getInt("result"));
    }

    @Test
    public void loginDecryptsTheChunkedCipherAndIssuesAToken() throws Exception {
        assertEquals(10221, login("bad-pw").getInt("code"));
        JSONObject ok = login("secret-pw");
        assertEquals(0, ok.getInt("code"));
        assertEquals(7, ok.getJSONObject("data").getInt("uid"));
        String token = ok.getJSONObject("data").getString("token");
        assertEquals(-40666, post("/index/Login/exitLogin", "token=nope").getInt("code"));
        Map<String, Object> form = new HashMap<>();
        form.put("token", token);
        String sign = SignUtils.getSign(form, "abcdefghij", "1700000000000", token); // the app's signature
        assertEquals(1, exit(token, "bad", "1700000000000").getInt("code"));
        assertEquals(1, exit(token, sign, "1700000000001").getInt("code"));
        assertEquals(0, exit(token, sign, "1700000000000").getInt("code"));
    }

    private JSONObject exit(String token, String sign, String time) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/index/Login/exitLogin").openConnection();
        c.setRequestProperty("sign", sign);
        c.setRequestProperty("starttime", time);
        c.setRequestProperty("token", token);
        return new JSONObject(send(c, "application/x-www-form-urlencoded", "token=" + token));
    }

    @Test
    public void uploadIsListedServedAndDeleted() throws Exception {
        String boundary = "b0undary";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"serial\"\r\n\r\n42\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"filedata\"; filename=\"Image.png\"\r\n"
                + "Content-Type: image/png\r\n\r\nPNGDATA\r\n--" + boundary + "--\r\n";
        JSONObject up = new JSONObject(send("/ClientAPI/uploaddocument", "multipart/form-data; boundary=" + boundary, body));
        assertEquals(0, up.getInt("result"));
        String id = up.getString("fileid");
        assertTrue(files().contains("\"" + id + "\""));
        String swf = up.getString("swfpath");
        assertEquals("PNGDATA", send("/" + swf.substring(0, swf.lastIndexOf('.')) + "-1.png", null, null));
        assertEquals(0, post("/ClientAPI/delroomfile", "serial=42&fileid=" + id).getInt("code"));
        assertFalse(files().contains("\"" + id + "\""));
        assertTrue(files().contains("\"1\""));
    }

    @Test
    public void shippedDataFileLoads() throws Exception {
        StandInServer shipped = new StandInServer();
        shipped.start("stubs/server/data.json", 0);
        shipped.stop();
    }

    private String files() throws Exception {
        JSONArray list = post("/ClientAPI/getroomfile", "serial=42").getJSONArray("roomfile");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            ids.append('"').append(list.getJSONObject(i).getString("fileid")).append('"');
        }
        return ids.toString();
    }

    /** As the app's RsaEncryptUtil: 117-byte chunks, each encrypted and Base64-encoded alone. */
    private JSONObject login(String password) throws Exception {
        String key = new JSONObject(send("/index/Login/getPublicKey", null, null)).getString("key");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
        byte[] plain = new JSONObject().put("domain", "a-rather-long-school-domain.example")
                .put("admin_account", "a.rather.long.teacher.account").put("admin_pwd", password)
                .put("key", "abcdefghij").toString().getBytes(StandardCharsets.UTF_8);
        assertTrue(plain.length > 117);
        StringBuilder cipher = new StringBuilder();
        for (int at = 0; at < plain.length; at += 117) {
            cipher.append(Base64.getEncoder().encodeToString(rsa.doFinal(plain, at, Math.min(117, plain.length - at))));
        }
        return post("/index/Login/loginV1", "login_data=" + URLEncoder.encode(cipher.toString(), "UTF-8"));
    }

    private JSONObject post(String path, String form) throws Exception {
        return new JSONObject(send(path, "application/x-www-form-urlencoded", form));
    }

    private String send(String path, String type, String body) throws Exception {
        return send((HttpURLConnection) new URL(base + path).openConnection(), type, body);
    }

    private String send(HttpURLConnection c, String type, String body) throws Exception {
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = c.getInputStream().read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
