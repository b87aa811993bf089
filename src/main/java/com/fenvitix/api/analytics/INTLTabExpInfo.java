/*
 * Holds one TAP experiment result in public mutable fields, as returned by INTLAnalytics' tab
 * query methods. Both parameter maps start empty rather than null.
 */
package com.fenvitix.api.analytics;

import java.util.HashMap;

public class INTLTabExpInfo {
    //流量层名
    public String mLayerName;

    //实验名
    public String mExpName;

    //流量分桶
    public String mAssignment;

    //命中的实验组和对照组id
    public String mExpGrayId;

    //实验参数key-value
    public HashMap<String, String> mExpParams = new HashMap<>();


    /**
     * Prints only the four named string fields and leaves out both maps and the remaining fields.
     */
    public @Override String toString() {
        return String.format("TabExpInfo{ mLayerName='%s', mExpName='%s', mAssignment='%s', mExpGrayId='%s}",
                mLayerName,mExpName,mAssignment,mExpGrayId);
    }

    public String exp_group_key;
    public int exp_id;
    public String exp_key;
    public int bucket;
    public String module_code;
    public int module_bucket_num;

    public float percentage;
    public HashMap<String, String> params = new HashMap<>();

}
