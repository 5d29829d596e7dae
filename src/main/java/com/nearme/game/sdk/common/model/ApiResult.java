package com.nearme.game.sdk.common.model;

import java.io.Serializable;

/**
 * The game service's answer to the request with the same seq; resultCode 1001 is success.
 */
public class ApiResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Must equal the request's seq for the answer to reach its callback.
     */
    public long seq;
    public int requestCode;
    public int resultCode;
    public String resultMsg;
}
