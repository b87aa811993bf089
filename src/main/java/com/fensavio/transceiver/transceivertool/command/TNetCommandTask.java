package com.fensavio.transceiver.transceivertool.command;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * A cloud task as the task thread drives it: checkState, checkExecuteNum and checkPramaResult
 * must pass before executeTask runs, and reportResult follows in every case. A pass through the
 * thread always leaves the task out of TODO, DOING and REDO, so the thread moves on.
 */
public abstract class TNetCommandTask {
    /** A task is tried at most this many times. */
    private static final int MAX_EXECUTE_NUM = 3;

    public String name = "";
    public String taskScene = "";
    public long taskID = 0;
    public String type = "";
    public HashMap<String, String> data = new HashMap<>();
    public HashMap<String, String> result = new HashMap<>();
    public int status = TaskStatus.TODO.getKey();
    public int errorCode = ErrorCode.SUCCESS.getKey();

    /**
     * Counts every call of checkExecuteNum, the failing one included. Nothing in this class resets
     * it.
     */
    private int executeNum = 0;

    public abstract void executeTask();

    /**
     * Checks data and fills the fields that executeTask reads.
     */
    public abstract boolean checkParamValid();

    /**
     * The task must be waiting to run and the SDK initialised; the task is then DOING.
     */
    public boolean checkState() {
        // A DONE or FAILED task is refused here, and its status and errorCode stay as they are.
        if (status != TaskStatus.TODO.getKey() && status != TaskStatus.DOING.getKey()
                && status != TaskStatus.REDO.getKey()) {
            return false;
        }
        // Without an app context the SDK was not initialised, so the task ends as FAILED instead
        // of waiting to be run again.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
            return false;
        }
        status = TaskStatus.DOING.getKey();
        return true;
    }

    public boolean checkExecuteNum() {
        // The count rises before the check, so calls one to three pass and the fourth fails. The
        // log then reports 3 runs.
        executeNum++;
        if (executeNum > MAX_EXECUTE_NUM) {
            LogUtil.e("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d executed %d times, give up", taskID, executeNum - 1));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            return false;
        }
        return true;
    }

    /**
     * Runs checkParamValid; a parameter that fails it or makes it throw fails the task.
     */
    public boolean checkPramaResult() {
        boolean valid;
        try {
            // A runtime exception, such as a missing key or a bad number, counts as invalid just
            // like a false return.
            valid = checkParamValid();
        } catch (Exception e) {
            LogUtil.e("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d check param:%s", taskID, e.toString()));
            valid = false;
        }
        if (!valid) {
            LogUtil.e("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d invalid param", taskID));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        return valid;
    }

    /**
     * Reports result as the event named by the task type, with the task's current error code.
     */
    public void reportResult() {
        // a run that ended without DONE or FAILED is closed as failed
        if (status == TaskStatus.DOING.getKey()) {
            status = TaskStatus.FAILED.getKey();
            // A specific code set during the run is kept. Only an unset code becomes
            // ERROR_TASK_FAIL_UNKNOWN.
            if (errorCode == ErrorCode.SUCCESS.getKey()) {
                errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            }
        }
        // This overwrites any event_code that executeTask stored, so the report always carries the
        // final code.
        result.put("event_code", String.valueOf(errorCode));
        ReportBase.getInstance().report2Tdm(type, result);
    }
}
