package com.fenvitix.api.customer;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * A customer-service event for the core; msg_type_ tells which (100: the window was closed).
 */
public class INTLCustomerResult extends INTLResult {
    @JsonProp("msg_type")
    public int msg_type_;

    /**
     * msg_type_ starts at 0, which is not the closed-window value.
     */
    public INTLCustomerResult() {
        super();
    }
}
