package com.fenvitix.api.customer;

public class INTLCustomer {
}
