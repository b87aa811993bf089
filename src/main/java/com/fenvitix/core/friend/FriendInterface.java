package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

/**
 * Contract each friend channel implements: share and send answer on observer 201, friend queries
 * on observer 202.
 */
public interface FriendInterface {

    /**
     * Answers on observer 201, not through a return value.
     */
    void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);

    void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);

    /**
     * Answers on observer 202, not through a return value.
     */
    void queryFriends(INTLBaseParams baseParams, int start, int count, boolean refresh);

    boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);

    boolean isBackendSupported(INTLBaseParams baseParams, int methodId);
}
