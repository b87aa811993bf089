package com.fenvitix.api.update;

/**
 * Observer the core calls while an update runs.
 */
public interface INTLUpdateObserver {
    void OnUpdateStartRepoNewVersionInfoNotify(INTLUpdateStartRepoNewVersionInfo startInfo);

    void OnUpdateProgressNotify(INTLUpdateProgress progress);

    void OnUpdateResultNotify(INTLUpdateResult updateResult);

    /**
     * Optional repositories report their init separately from the update result.
     */
    void OnUpdateOptionalRepoInitResultNotify(INTLUpdateOptionalRepoInitResult result);
}
