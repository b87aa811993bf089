package com.fenvitix.api.update;

/**
 * Progress of one repository's download, filled by the core: sizes in bytes, speed in KB/s and
 * the step's progress from 0 to 100. Repository 0 is the default one.
 */
public class INTLUpdateProgress {
    public int repo_id_;
    public long total_size_;
    public long finished_size_;
    public long speed_;
    /**
     * Runs from 0 to 100, not 0 to 1: 50.0 means half of the step is done.
     */
    public double step_progress_;
}
