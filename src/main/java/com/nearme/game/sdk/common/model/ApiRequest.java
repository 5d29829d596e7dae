package com.nearme.game.sdk.common.model;

import java.io.Serializable;

/**
 * A request to the game service; params holds the serialized parameter object, seq ties the
 * answer to the caller's callback.
 */
public class ApiRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public int requestCode;
    public byte[] params;
    /**
     * Set by ApiRequestTask just before sending; it starts at 1 and never repeats within a
     * process.
     */
    public long seq;
}
