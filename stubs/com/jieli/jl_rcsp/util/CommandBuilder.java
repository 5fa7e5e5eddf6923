// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.util;

import com.jieli.jl_rcsp.model.base.CommandBase;
import com.jieli.jl_rcsp.model.response.TargetInfoResponse;

import standin.JlWatch;

public final class CommandBuilder {
    private CommandBuilder() {
    }

    /** Asks the watch for its device info; mask -1 asks for everything. */
    public static CommandBase<Integer, TargetInfoResponse> buildGetDeviceInfoCmd(int mask) {
        return new CommandBase<>(JlWatch.OP_INFO, mask);
    }
}
