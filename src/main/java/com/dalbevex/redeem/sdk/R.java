package com.dalbevex.redeem.sdk;

/**
 * 该类为插件资源ID文档
 * */
public final class R {
	public static final class drawable {
		public static final int close_dialog_icon = 2130837504;
	}
	
    public static final class id {
        public static final int title_layout = 2131099648;
        public static final int close_icon = 2131099649;
        public static final int edit_text = 2131099651;
        public static final int prompt_text = 2131099653;
        public static final int content_layout = 2131099650;
        public static final int prompt_layout = 2131099652;
        public static final int button = 2131099655;
        public static final int progress_bar = 2131099654;
    }
    
    public static final class layout {
        public static final int dialog_customize = 2130903040;
    }
    
    public static final class string {
        public static final int app_name = 2130968576;
    }
    
    public static final class style {
        public static final int AppBaseTheme = 2131034112;
        public static final int AppTheme = 2131034113;
    }
    
}
