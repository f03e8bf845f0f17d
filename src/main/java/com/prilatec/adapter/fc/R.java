package com.prilatec.adapter.fc;

public final class R {
    private R() {}

    public static final class color {

        public static final int black=0x7f05002f;

        public static final int purple_200=0x7f050119;

        public static final int purple_500=0x7f05011a;

        public static final int purple_700=0x7f05011b;

        public static final int teal_200=0x7f050129;

        public static final int teal_700=0x7f05012a;

        public static final int white=0x7f05012f;

        private color() {}
    }
    public static final class drawable {

        public static final int ic_launcher_background=0x7f0700ff;

        public static final int ic_launcher_foreground=0x7f070100;

        private drawable() {}
    }
    public static final class mipmap {

        public static final int ic_launcher=0x7f0d0000;

        public static final int ic_launcher_round=0x7f0d0001;

        private mipmap() {}
    }
    public static final class string {

        public static final int app_name=0x7f10001d;

        private string() {}
    }
}
