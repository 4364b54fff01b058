package gardavex.signal.utils;

import com.quabetra.utils.Tools;

import java.util.Map;

import org.json.JSONObject;

public class AppRTCUtils {

    /**
     * The top-level entries of json, with the values as the JSON had them (Integer, Boolean,
     * String, JSONObject...), by the rule of Tools.jsonToMap.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        return Tools.jsonToMap(json.toString());
    }
}
