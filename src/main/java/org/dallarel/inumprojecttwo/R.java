package org.dallarel.inumprojecttwo;

public final class R {
    private R() {}

    public static final class attr {
        public static int ap_ID = 2130903097;
        public static int appID = 2130903099;
        public static int app_ID = 2130903100;
        public static int applicationID = 2130903101;
        public static int backgroundStretch = 2130903127;
        public static int locationType = 2130903761;

        private attr() {}
    }

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034856;

        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;

        private dimen() {}
    }

    public static final class drawable {
        public static int noti_img = 2131165396;
        public static int noti_img_c = 2131165397;
        public static int noti_img_s = 2131165398;

        private drawable() {}
    }

    public static final class id {
        public static int action_settings = 2131230787;
        public static int adView = 2131230791;
        public static int cameraPreview = 2131230823;
        public static int no_network_detail_message = 2131231039;
        public static int no_network_image = 2131231040;
        public static int no_network_title_message = 2131231041;
        public static int retry_button = 2131231090;
        public static int webview = 2131231219;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_no_network = 2131427357;

        private layout() {}
    }

    public static final class menu {
        public static int menu_main = 2131558400;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int inumtwoicon = 2131623937;

        private mipmap() {}
    }

    public static final class string {
        public static int action_settings = 2131755035;
        public static int app_name = 2131755037;
        public static int banner_ad_unit_id = 2131755039;
        public static int hello_world = 2131755063;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int NoTitleBar = 2131820855;

        private style() {}
    }

    public static final class styleable {
        public static int com_mapps_android_view_AdView_applicationID = 0;
        public static int com_mapps_android_view_AdView_backgroundStretch = 1;
        public static int com_mapps_android_view_AdView_locationType = 2;
        public static int com_mapps_android_view_EndingAdView_ap_ID = 0;
        public static int com_mapps_android_view_FlexibleAdView_app_ID = 0;
        public static int com_mapps_android_view_FloatingADView_appID = 0;
        public static int[] com_mapps_android_view_AdView = {2130903101, 2130903127, 2130903761};
        public static int[] com_mapps_android_view_EndingAdView = {2130903097};
        public static int[] com_mapps_android_view_FlexibleAdView = {2130903100};
        public static int[] com_mapps_android_view_FloatingADView = {2130903099};

        private styleable() {}
    }

    public static final class xml {
        public static int network_security_config = 2131951617;

        private xml() {}
    }
}
