package com.vallanor.t2;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int push = 2131231097;
    }

    public static final class string {
        private string() {}
        public static int app_other = 2131886113;
        public static int message = 2131886726;
        public static int wechat = 2131887154;
    }
}
