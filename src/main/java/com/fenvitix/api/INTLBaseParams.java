package com.fenvitix.api;

/**
 * The parameters the core passes with each plug-in call.
 */
public class INTLBaseParams {
    /**
     * Plain fields with no JSON names; whoever builds the call sets them directly.
     */
    public String seq_id_;
    public int method_id_;
    public String extra_json_;
}
