package com.zl.commom;

public final class R {
    private R() {}

    public static final class color {
        
        public static final int black = 0x7f060045;

        public static final int purple_200 = 0x7f06014c;

        public static final int purple_500 = 0x7f06014d;

        public static final int purple_700 = 0x7f06014e;

        public static final int teal_200 = 0x7f060151;

        public static final int teal_700 = 0x7f060152;

        public static final int white = 0x7f06012a;
        
        private color() {}
    }

    public static final class drawable {
        public static final int ic_launcher_background = 0x7f080373;

        public static final int ic_launcher_foreground = 0x7f080374;
        
        private drawable() {}
    }

    public static final class id {
        public static final int btn_clear_search = 0x7f0a03ba;

        public static final int et_search = 0x7f0a03d1;

        public static final int lv_app_list = 0x7f0a0411;

        public static final int tv_app_name = 0x7f0a0555;

        public static final int tv_package_name = 0x7f0a055c;
        
        private id() {}
    }

    public static final class layout {
        public static final int activity_main = 0x7f0d0106;

        public static final int item_app_info = 0x7f0d0112;
        
        private layout() {}
    }

    public static final class mipmap {
        
        public static final int ic_launcher = 0x7f0f0002;

        public static final int ic_launcher_round = 0x7f0f0003;
        
        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 0x7f12005c;
        
        private string() {}
    }

    public static final class style {

        public static final int Theme_Aftereffect_activation = 0x7f13020b;
        
        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 0x7f150006;

        public static final int data_extraction_rules = 0x7f150007;
        
        private xml() {}
    }
}
