package com.fenvitix.api.update;

/**
 * Result of an update task, filled by the core.
 */
public class INTLUpdateResult {
}
