package com.fensavio.transceiver.transceivertool.constant;

/**
 * Result codes of tasks, local tasks and uploads. SUCCESS is 0; callers treat any other key as a
 * failure. No key is 1 or -1, the values the latency monitor returns on the same channel.
 */
public enum ErrorCode {
    /**
     * Keys are grouped by thousands: 1xxx parameters and setup, 2xxx DNS and replies, 3xxx system
     * and files, 4xxx reporters.
     */
    SUCCESS(0),

    ERROR_PARAM_TASK_INVALID(1001),
    ERROR_PARAM_REQ_INVALID(1002),
    ERROR_DATA_INIT_INVALID(1003),
    ERROR_CONFIG_FUNC_CLOSE(1004),

    ERROR_DATA_DNS_PARSE(2001),
    ERROR_HTTP_RESP_NULL(2002),
    ERROR_HTTP_RESP_INVALID(2003),
    ERROR_AUTH_COS(2004),

    ERROR_SYSTEM_IO(3001),
    ERROR_SYSTEM_NO_FILE(3002),
    ERROR_PRIVATE_FILE(3003),
    ERROR_PROCESS_EXECUTE_TIMEOUT(3004),

    ERROR_REPORTER_EXE_FAIL(4001),
    ERROR_REPORTER_UNAVAIL(4002),
    ERROR_REPORTER_METHOD_UNSUPPORT(4003),

    /**
     * The fallback for a failure with no more specific code, such as a task closed while still
     * DOING.
     */
    ERROR_TASK_FAIL_UNKNOWN(9999);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
