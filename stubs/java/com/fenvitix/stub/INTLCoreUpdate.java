// Stand-in for the game's side of the SDK native core's download tasks (libINTLCore.so, see
// stubs/native/INTLCore/update.c): in the real core the engine starts the tasks and the core
// downloads them; here a run or test hands the core each task's progress, and the core counts the
// running tasks and reports the progress to the observer the program registered with it.
package com.fenvitix.stub;

public final class INTLCoreUpdate {
    private INTLCoreUpdate() {
    }

    /**
     * The task of repository repoId has finished finishedSize of totalSize bytes, at speed KB/s
     * and stepProgress (0 to 100); it counts as downloading while finishedSize is below totalSize.
     */
    public static native void reportProgress(int repoId, long totalSize, long finishedSize, long speed, double stepProgress);
}
