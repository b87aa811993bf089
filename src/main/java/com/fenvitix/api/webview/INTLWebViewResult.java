package com.fenvitix.api.webview;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * A message from a web page for the core: its type as the method id, the message's JSON and the
 * page's URL; the web view's extra JSON goes in extra_json.
 */
public class INTLWebViewResult extends INTLResult {
    @JsonProp(value = "msg_json")
    public String msg_json_;
    @JsonProp(value = "url")
    public String url_;

    /**
     * methodId carries the page message's type. url_ and msg_json_ are set afterwards.
     */
    public INTLWebViewResult(int methodId, int retCode) {
        super(methodId, retCode);
    }
}
