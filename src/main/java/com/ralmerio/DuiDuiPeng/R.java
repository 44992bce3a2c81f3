package com.ralmerio.DuiDuiPeng;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010001;
        public static final int isGoneWithoutAd=0x7f010005;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int testing=0x7f010000;
        public static final int textColor=0x7f010002;
    }
    public static final class drawable {
        public static final int b1=0x7f020000;
        public static final int b2=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int clear=0x7f020003;
        public static final int exit=0x7f020004;
        public static final int help=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int imgcollection=0x7f020007;
        public static final int imgscore=0x7f020008;
        public static final int login=0x7f020009;
        public static final int lz0=0x7f02000a;
        public static final int lz1=0x7f02000b;
        public static final int lz2=0x7f02000c;
        public static final int lz3=0x7f02000d;
        public static final int lz4=0x7f02000e;
        public static final int lz5=0x7f02000f;
        public static final int lz6=0x7f020010;
        public static final int lz7=0x7f020011;
        public static final int number=0x7f020012;
        public static final int splash=0x7f020013;
        public static final int start=0x7f020014;
        public static final int title=0x7f020015;
        public static final int top=0x7f020016;
        public static final int unclear=0x7f020017;
    }
    public static final class id {
        public static final int ItemImage=0x7f060004;
        public static final int ItemSummary=0x7f06000c;
        public static final int ItemText=0x7f060005;
        public static final int ItemTitle=0x7f06000b;
        public static final int ad=0x7f060000;
        public static final int btn_about=0x7f060007;
        public static final int btn_exit=0x7f060008;
        public static final int gridview=0x7f060009;
        public static final int stagelist=0x7f06000a;
        public static final int wrapperH=0x7f060001;
        public static final int wrapperV=0x7f060002;
        public static final int container=0x7f060003;
        public static final int btn_start=0x7f060006;
    }
    public static final class layout {
        public static final int game=0x7f030000;
        public static final int list_item=0x7f030001;
        public static final int main=0x7f030002;
        public static final int splash=0x7f030003;
        public static final int stage_list=0x7f030004;
        public static final int stagelist=0x7f030005;
    }
    public static final class raw {
        public static final int bg=0x7f040000;
        public static final int click=0x7f040001;
        public static final int match=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int title_stagelist=0x7f050001;
        public static final int title_saveData=0x7f050002;
        public static final int label_start=0x7f050003;
        public static final int label_about=0x7f050004;
        public static final int label_moreGames=0x7f050005;
        public static final int label_exit=0x7f050006;
        public static final int label_level=0x7f050007;
        public static final int label_day=0x7f050008;
        public static final int label_gameSucc=0x7f050009;
        public static final int label_tapToNext=0x7f05000a;
        public static final int label_gamePaused=0x7f05000b;
        public static final int label_tapToResume=0x7f05000c;
        public static final int label_ok=0x7f05000d;
        public static final int label_yes=0x7f05000e;
        public static final int label_cancel=0x7f050010;
        public static final int label_newGame=0x7f05000f;
        public static final int menu_save_game=0x7f050011;
        public static final int menu_pause_game=0x7f050012;
        public static final int menu_resume_game=0x7f050013;
        public static final int menu_mute=0x7f050014;
        public static final int menu_unmute=0x7f050015;
        public static final int menu_help=0x7f050016;
        public static final int menu_exit=0x7f050017;
        public static final int msg_about=0x7f050018;
        public static final int msg_help=0x7f050019;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005 };
        public static final int com_admob_android_ads_AdView_backgroundColor = 1;
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_testing = 0;
        public static final int com_admob_android_ads_AdView_textColor = 2;
    }
}
