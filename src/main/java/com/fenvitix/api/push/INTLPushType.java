package com.fenvitix.api.push;

/**
 * How a push reached the game; 0 and -1 are never used, they stand for "no type".
 */
public enum INTLPushType {
    REMOTE_NOTIFICATION_FOREGROUND(1),
    REMOTE_NOTIFICATION_ClICK(2),
    LOCAL_NOTIFICATION_FOREGROUND(3),
    LOCAL_NOTIFICATION_ClICK(4);

    /**
     * The number that is sent. Use getValue(), not ordinal(): the first constant has ordinal 0 but
     * value 1.
     */
    private final int value;

    INTLPushType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
