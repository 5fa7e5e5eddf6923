// Replacement for the JieLi SDK, written from the project's callers: the same error as the OTA library's.
package com.jieli.jl_rcsp.model.base;

public class BaseError extends com.jieli.jl_bt_ota.model.base.BaseError {
    public BaseError(int code, int subCode, String message) {
        super(code, subCode, message);
    }
}
