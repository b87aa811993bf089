package com.fensavio.transceiver.transceivertool.json;

import com.fensavio.transceiver.TransceiverManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The JSON body of a request to the backend (enq/custompipe, enq/getfiletoken, enq/querytask):
 * who asks, from which network, and the request's own parameters under "param".
 */
public class CustomPipeReq {
    /**
     * Kept as given, not copied, so changes to the map before generatePostParam show up in the
     * body.
     */
    private HashMap<String, String> param;

    public CustomPipeReq(HashMap<String, String> param) {
        this.param = param;
    }

    /**
     * Returns the body, or null when there are no parameters or the body cannot be built.
     */
    public String generatePostParam() {
        if (param == null) {
            return null;
        }
        try {
            TransceiverManager manager = TransceiverManager.getInstance();
            JSONObject obj = new JSONObject();
            // These values are taken from the manager at call time. A null value leaves its key
            // out of the JSON.
            obj.put("openid", manager.openid);
            obj.put("xid", manager.xid);
            obj.put("appid", manager.appid);
            obj.put("sdk_version", manager.getVersion());
            obj.put("scene", manager.scene);
            obj.put("os_type", "android");
            obj.put("netaccesstype", manager.netaccesstype);
            obj.put("netprottype", manager.netprottype);
            // Values go as strings under "param", e.g. {"param":{"host":"x"}}.
            obj.put("param", new JSONObject(param));
            return obj.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
