package com.fenvitix.api.tool;

public class INTLTools {
}
