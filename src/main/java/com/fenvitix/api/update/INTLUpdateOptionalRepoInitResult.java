package com.fenvitix.api.update;

/**
 * Result of initialising an optional repository, filled by the core.
 */
public class INTLUpdateOptionalRepoInitResult {
}
