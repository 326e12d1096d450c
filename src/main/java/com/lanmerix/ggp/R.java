package com.lanmerix.ggp;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent = 0x7f010000;
        public static final int colorPrimary = 0x7f010001;
        public static final int colorPrimaryDark = 0x7f010002;
        public static final int colorText = 0x7f010003;
        public static final int transparent = 0x7f010004;

        private color() {}
    }

    public static final class id {
        public static final int mainLayout = 0x7f020000;

        private id() {}
    }

    public static final class layout {
        public static final int background = 0x7f030000;

        private layout() {}
    }

    public static final class mipmap {
        public static final int icon = 0x7f040000;
        public static final int round_icon = 0x7f040001;

        private mipmap() {}
    }

    public static final class string {
        public static final int android_version = 0x7f050000;
        public static final int app_info = 0x7f050001;
        public static final int app_name = 0x7f050002;
        public static final int app_name_mail = 0x7f050003;
        public static final int device_lang = 0x7f050004;
        public static final int device_model = 0x7f050005;
        public static final int waiting = 0x7f050006;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 0x7f060000;
        public static final int dialog = 0x7f060001;

        private style() {}
    }
}
