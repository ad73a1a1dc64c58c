package com.branoto.payproduce;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02004e;
    }
    public static final class id {
        public static final int et_money=0x7f090071;
    }
    public static final class layout {
        public static final int activity_test=0x7f030018;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
