package com.vallanor.tool;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int push = 2131231097;
    }
}
