package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;

import java.util.HashMap;

/**
 * A command of the local task API. exceuteLocalTask checks the parameters, starts the work and
 * returns an ErrorCode key at once; the result reaches the callback and the report later.
 */
public interface ILocalTask {
    int exceuteLocalTask(LocalTaskParam param, String uuid, VmpCallback callback);

    int checkParam(HashMap<String, String> param);
}
