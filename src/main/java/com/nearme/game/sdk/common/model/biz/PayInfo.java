/*
 * A serializable payment. Only order, attach and amount are set at construction; the product and
 * channel fields stay null or false until their setters run.
 */
package com.nearme.game.sdk.common.model.biz;

import java.io.Serializable;

/**
 * One payment: the order number, the game's own attachment and the amount in fen.
 */
public class PayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String order;
    private String attach;
    /**
     * An int in fen; the pay test sends 600 and reads 600 back after deserializing the request's
     * params.
     */
    private int amount;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private boolean showCpSmsChannel;
    private boolean useCachedChannel;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.attach = attach;
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * The pay test reads this back from the serialized params, so the product name survives the
     * round trip to the service.
     */
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setShowCpSmsChannel(boolean showCpSmsChannel) {
        this.showCpSmsChannel = showCpSmsChannel;
    }

    public void setUseCachedChannel(boolean useCachedChannel) {
        this.useCachedChannel = useCachedChannel;
    }
}
