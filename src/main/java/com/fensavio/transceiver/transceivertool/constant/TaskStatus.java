package com.fensavio.transceiver.transceivertool.constant;

/**
 * Life cycle of a cloud task. The task thread runs tasks that are TODO, DOING or REDO; DONE and
 * FAILED are final.
 */
public enum TaskStatus {
    /**
     * Tasks store the int key, so compare a status with getKey(), not with the enum.
     */
    TODO(0),
    DOING(1),
    REDO(2),
    DONE(3),
    FAILED(4);

    private final int key;

    TaskStatus(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
