package com.fenvitix.api.update;

public class INTLUpdate {
}
