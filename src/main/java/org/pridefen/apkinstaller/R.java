package org.pridefen.apkinstaller;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int ListViewbackground=2131099653;
        public static final int White=2131099654;
        public static final int backgroundc=2131099652;
        public static final int dark_green=2131099655;
        public static final int edittextBorder=2131099648;
        public static final int light_green=2131099656;
        public static final int light_grey=2131099651;
        public static final int textColor=2131099650;
        public static final int textColorHeader=2131099649;
        public static final int vkstextC=2131099657;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=2130968576;
        public static final int activity_vertical_margin=2130968577;
    }
    public static final class drawable {
        public static final int apkinstaller=2130837504;
        public static final int back=2130837505;
        public static final int background_style=2130837506;
        public static final int btn_style=2130837507;
        public static final int btnshadow=2130837508;
        public static final int custom_dialog_btn=2130837509;
        public static final int downloadapk=2130837510;
        public static final int downloadcomp=2130837511;
        public static final int ic_launcher=2130837512;
        public static final int list_view_style=2130837513;
        public static final int pic=2130837514;
        public static final int progress2=2130837515;
        public static final int progressstyle=2130837516;
        public static final int question=2130837517;
        public static final int rect_text_edit=2130837518;
        public static final int refresh=2130837519;
        public static final int scrollbar_vertical_thumb=2130837520;
        public static final int scrollbar_vertical_track=2130837521;
        public static final int vkslogo=2130837522;
    }
    public static final class id {
        public static final int action_settings=2131296291;
        public static final int btnCancel=2131296276;
        public static final int btnOK=2131296273;
        public static final int btnProceed=2131296282;
        public static final int btndownload=2131296275;
        public static final int close=2131296267;
        public static final int dwnApk=2131296264;
        public static final int edProjCode=2131296281;
        public static final int imageView1=2131296286;
        public static final int imageView2=2131296283;
        public static final int imgDownload=2131296269;
        public static final int imgQues=2131296274;
        public static final int imgRefresh=2131296270;
        public static final int imgcomp=2131296271;
        public static final int innerlayout=2131296278;
        public static final int listviewd=2131296265;
        public static final int menuItem_close=2131296290;
        public static final int menuItem_download=2131296288;
        public static final int menuItem_refresh=2131296289;
        public static final int refresh=2131296266;
        public static final int relLay=2131296256;
        public static final int textView1=2131296284;
        public static final int textView2=2131296287;
        public static final int txtAPKNm=2131296258;
        public static final int txtCapi=2131296279;
        public static final int txtCnt=2131296277;
        public static final int txtCntApk=2131296263;
        public static final int txtDescription=2131296260;
        public static final int txtDevId=2131296285;
        public static final int txtProjName=2131296268;
        public static final int txtSize=2131296261;
        public static final int txtUplDet=2131296262;
        public static final int txtVeresion=2131296259;
        public static final int txtdet=2131296257;
        public static final int txtdncomp=2131296272;
        public static final int txtinstaller=2131296280;
    }
    public static final class layout {
        public static final int activity_display_data=2130903040;
        public static final int custom_actionbar=2130903041;
        public static final int custom_dialog=2130903042;
        public static final int custom_dialog_download=2130903043;
        public static final int listview_row=2130903044;
        public static final int login=2130903045;
    }
    public static final class menu {
        public static final int display_data=2131230720;
        public static final int main=2131230721;
    }
    public static final class string {
        public static final int DeviceID=2131034118;
        public static final int ProjectNm=2131034117;
        public static final int action_settings=2131034114;
        public static final int app_name=2131034112;
        public static final int btnProceed=2131034116;
        public static final int close=2131034122;
        public static final int hello_world=2131034113;
        public static final int projCodeHint=2131034119;
        public static final int download=2131034120;
        public static final int refresh=2131034121;
        public static final int txtProjcode=2131034115;
        public static final int title_activity_display_data=2131034124;
        public static final int title_activity_first=2131034123;
    }
    public static final class style {
        public static final int AppBaseTheme=2131165184;
        public static final int AppTheme=2131165185;
        public static final int ProgressBar=2131165186;
    }
}
