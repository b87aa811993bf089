package com.fenvitix.api.extend;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * An extend plug-in's answer to the core: which channel's extend method answered, with the answer
 * itself in ret_msg.
 */
public class INTLExtendResult extends INTLResult {
    @JsonProp(value = "channel")
    public String channel_;
    @JsonProp(value = "extend_method")
    public String extend_method_;

    /**
     * ret_msg_, which carries the answer itself, stays null until it is set.
     */
    public INTLExtendResult(int methodId, int retCode, String channel, String extendMethod) {
        super(methodId, retCode);
        this.channel_ = channel;
        this.extend_method_ = extendMethod;
    }
}
