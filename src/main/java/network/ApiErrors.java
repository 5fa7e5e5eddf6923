package network;

/**
 * Errors of the server API as they reach an observer.
 */
public class ApiErrors {

    /**
     * A failed call: the server's code and message, or -1 and the cause's message when the call
     * did not get an answer.
     */
    public static class ApiError extends RuntimeException {
        public int code;
        public String message;

        @Override
        public String getMessage() {
            return code + ": " + message;
        }
    }
}
