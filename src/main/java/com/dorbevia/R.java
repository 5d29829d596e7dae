package com.dorbevia;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int close_dialog_icon=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int button=0x7f060007;
        public static final int close_icon=0x7f060001;
        public static final int content_layout=0x7f060002;
        public static final int edit_text=0x7f060003;
        public static final int progress_bar=0x7f060006;
        public static final int prompt_layout=0x7f060004;
        public static final int prompt_text=0x7f060005;
        public static final int title_layout=0x7f060000;
    }
    public static final class layout {
        public static final int dialog_customize=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
        public static final int Theme_Dialog_Custom=0x7f050002;
    }
}
