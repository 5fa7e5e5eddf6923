// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.model.base;

/** An RCSP command: its op code and parameter, and once answered its status (0 is success) and response. */
public class CommandBase<P, R> {
    private final int opCode;
    private final P param;
    private int status = -1;
    private R response;

    public CommandBase(int opCode, P param) {
        this.opCode = opCode;
        this.param = param;
    }

    public int getOpCode() { return opCode; }

    public P getParam() { return param; }

    public int getStatus() { return status; }

    public R getResponse() { return response; }

    public void setAnswer(int status, R response) {
        this.status = status;
        this.response = response;
    }
}
