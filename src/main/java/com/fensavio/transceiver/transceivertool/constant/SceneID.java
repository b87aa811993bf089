package com.fensavio.transceiver.transceivertool.constant;

/**
 * Where the SDK was started from; tasks carry it as taskScene and reports as executeScene.
 */
public enum SceneID {
    START("start"),// 启动时，通过xid初始化
    MAIN_UI("main_ui");// 主界面，通过openid初始化

    private final String sceneID;

    SceneID(String sceneID) {
        this.sceneID = sceneID;
    }

    /**
     * The text sent as taskScene and executeScene, e.g. "main_ui".
     */
    public String getSceneID() {
        return sceneID;
    }
}
