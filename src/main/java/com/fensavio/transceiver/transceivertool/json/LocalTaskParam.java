package com.fensavio.transceiver.transceivertool.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One call of the local task API: {"type":"localTask","cmd":"ping","name":"...","action":"...",
 * "param":{"host":"..."}}. type and cmd are required; name, action and param may be left out.
 */
public class LocalTaskParam {
    public String type = "";
    public String cmd = "";
    public String name = "";
    public String action = "";
    public HashMap<String, String> param = new HashMap<>();

    public boolean parseJson(JSONObject obj) {
        try {
            // getString throws for a missing type or cmd, so parseJson returns false.
            type = obj.getString("type");
            cmd = obj.getString("cmd");
            name = obj.optString("name", "");
            action = obj.optString("action", "");
            // This is reset before reading, so a reused object keeps no keys from an earlier call.
            // If parsing fails part way, the fields already read keep their new values.
            param = new HashMap<>();
            JSONObject paramObj = obj.optJSONObject("param");
            if (paramObj != null) {
                Iterator<String> it = paramObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // numbers and booleans are kept as their text, JSON null is left out
                    if (!paramObj.isNull(key)) {
                        param.put(key, paramObj.getString(key));
                    }
                }
            }
        } catch (JSONException e) {
            return false;
        }
        // A type or cmd that is present but empty also fails.
        return type.length() > 0 && cmd.length() > 0;
    }

    /**
     * The call as JSON text, with the param values as the tasks left them; "" if it cannot be built.
     */
    public static String generateJsonStr(LocalTaskParam taskParam) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", taskParam.type);
            obj.put("cmd", taskParam.cmd);
            obj.put("name", taskParam.name);
            obj.put("action", taskParam.action);
            // Values come back as strings, e.g. a count given as 5 returns as "5".
            obj.put("param", new JSONObject(taskParam.param));
            return obj.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
