package com.example.generalwebapk;

public final class R {
    private R() {}

    public static final class color {
        // aapt resource value: 0x7F020007
        public static int purple_200 = 0x7F020007;

        // aapt resource value: 0x7F020008
        public static int purple_500 = 0x7F020008;

        // aapt resource value: 0x7F020009
        public static int purple_700 = 0x7F020009;

        // aapt resource value: 0x7F02000A
        public static int teal_200 = 0x7F02000A;

        // aapt resource value: 0x7F02000B
        public static int teal_700 = 0x7F02000B;

        // aapt resource value: 0x7F020002
        public static int black = 0x7F020002;

        // aapt resource value: 0x7F02000E
        public static int white = 0x7F02000E;

        private color() {}
    }

    public static final class drawable {
        // aapt resource value: 0x7F040007
        public static int ic_launcher_background = 0x7F040007;

        // aapt resource value: 0x7F040008
        public static int ic_launcher_foreground = 0x7F040008;

        private drawable() {}
    }

    public static final class mipmap {
        // aapt resource value: 0x7F080000
        public static int ic_launcher = 0x7F080000;

        // aapt resource value: 0x7F080001
        public static int ic_launcher_round = 0x7F080001;

        private mipmap() {}
    }

    public static final class string {
        // aapt resource value: 0x7F090001
        public static int app_name = 0x7F090001;

        private string() {}
    }

    public static final class style {
        // aapt resource value: 0x7F0A0008
        public static int Theme_GeneralWebApk = 0x7F0A0008;

        private style() {}
    }

    public static final class xml {
        // aapt resource value: 0x7F0C0000
        public static int backup_rules = 0x7F0C0000;

        // aapt resource value: 0x7F0C0001
        public static int data_extraction_rules = 0x7F0C0001;

        // aapt resource value: 0x7F0C0002
        public static int file_paths = 0x7F0C0002;

        // aapt resource value: 0x7F0C0003
        public static int network_security_config = 0x7F0C0003;

        private xml() {}
    }
}
