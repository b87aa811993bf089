package com.fenvitix.api.update;

/**
 * New version information of a repository whose update starts, filled by the core.
 */
public class INTLUpdateStartRepoNewVersionInfo {
}
