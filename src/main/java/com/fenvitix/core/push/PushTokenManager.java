package com.fenvitix.core.push;

import com.fenvitix.core.interfaces.INewToken;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the push token and hands each new one to the listeners; a listener added after a token is
 * known gets it at once.
 */
public class PushTokenManager {
    private static final PushTokenManager sInstance = new PushTokenManager();
    private final List<INewToken> mListeners = new CopyOnWriteArrayList<>();
    private volatile String mToken;

    public static PushTokenManager getInstance() {
        return sInstance;
    }

    /**
     * Null and already added listeners are ignored. The listener is added before mToken is read,
     * so a token set by a concurrent refreshToken is not missed, though that token may then arrive
     * twice.
     */
    public void addTokenListener(INewToken listener) {
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        String token = mToken;
        if (EmptyUtils.isNonEmpty(token)) {
            listener.onNewToken(token);
        }
    }

    /**
     * An empty token is dropped and the kept token stays. Listeners run on the caller's thread,
     * and the copy-on-write list lets them add listeners during the loop.
     */
    public void refreshToken(String token) {
        if (EmptyUtils.isEmpty(token)) {
            INTLLog.w("refreshToken with an empty token");
            return;
        }
        mToken = token;
        for (INewToken listener : mListeners) {
            listener.onNewToken(token);
        }
    }
}
