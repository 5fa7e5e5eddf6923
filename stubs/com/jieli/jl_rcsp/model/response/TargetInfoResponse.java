// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.model.response;

/** The watch's answer to the device-info command. */
public class TargetInfoResponse {
    private final int quantity;

    public TargetInfoResponse(int quantity) {
        this.quantity = quantity;
    }

    /** Battery level in percent. */
    public int getQuantity() { return quantity; }
}
