package com.fenvitix.api;

/**
 * The parameters the core passes with each plug-in call.
 */
public class INTLBaseParams {
    public String seq_id_;
}
