package com.jalderix.MakeEasy;

public final class R {

    public static final class anim {
        public static int down = 2130771996;

        private anim() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int gray = 2131034221;
        public static int primary = 2131034881;
        public static int white = 2131034904;
        public static int yellow = 2131034905;

        private color() {
        }
    }

    public static final class drawable {
        public static int ad = 2131165303;
        public static int add = 2131165304;
        public static int add_b = 2131165305;
        public static int back_ad = 2131165311;
        public static int back_circle = 2131165312;
        public static int bold = 2131165313;
        public static int btn = 2131165314;
        public static int check = 2131165323;
        public static int checked = 2131165324;
        public static int clear = 2131165325;
        public static int clock = 2131165326;
        public static int code = 2131165327;
        public static int coder = 2131165328;
        public static int coin = 2131165329;
        public static int color = 2131165330;
        public static int color_text = 2131165331;
        public static int contact = 2131165351;
        public static int dot_g = 2131165357;
        public static int dot_o = 2131165358;
        public static int dot_r = 2131165359;
        public static int down = 2131165360;
        public static int editbox = 2131165361;
        public static int edittext = 2131165362;
        public static int gradient = 2131165365;
        public static int header = 2131165366;
        public static int heart = 2131165367;
        public static int ic_stat_onesignal_default = 2131165387;
        public static int image = 2131165388;
        public static int info = 2131165390;
        public static int italic = 2131165391;
        public static int link = 2131165392;
        public static int list1 = 2131165393;
        public static int list2 = 2131165394;
        public static int lock = 2131165395;
        public static int next = 2131165455;
        public static int placeholder = 2131165471;
        public static int policy = 2131165472;
        public static int report = 2131165473;
        public static int see = 2131165474;
        public static int share = 2131165475;
        public static int ss = 2131165476;
        public static int ss1 = 2131165477;
        public static int term = 2131165478;
        public static int upipay = 2131165482;
        public static int user = 2131165483;
        public static int yt = 2131165484;

        private drawable() {
        }
    }

    public static final class font {
        public static int mukta = 2131230720;

        private font() {
        }
    }

    public static final class id {
        public static int about = 2131296270;
        public static int adView = 2131296329;
        public static int add = 2131296330;
        public static int addBold = 2131296331;
        public static int addBullet = 2131296332;
        public static int addClear = 2131296333;
        public static int addCode = 2131296334;
        public static int addColor = 2131296335;
        public static int addImg = 2131296336;
        public static int addItalic = 2131296337;
        public static int addLink = 2131296338;
        public static int addList = 2131296339;
        public static int addNext = 2131296340;
        public static int addSee = 2131296341;
        public static int addText = 2131296342;
        public static int anim = 2131296350;
        public static int ans = 2131296353;
        public static int ans1 = 2131296354;
        public static int ans2 = 2131296355;
        public static int ans3 = 2131296356;
        public static int answer = 2131296357;
        public static int arrow1 = 2131296361;
        public static int arrow2 = 2131296362;
        public static int arrow3 = 2131296363;
        public static int bal = 2131296372;
        public static int bar = 2131296373;
        public static int body = 2131296381;
        public static int btn = 2131296392;
        public static int c = 2131296394;
        public static int contact = 2131296421;
        public static int cover = 2131296430;
        public static int creator = 2131296432;
        public static int cta = 2131296433;
        public static int des = 2131296446;
        public static int detail = 2131296452;
        public static int drawer = 2131296470;
        public static int go2 = 2131296510;
        public static int hire = 2131296521;
        public static int how1 = 2131296527;
        public static int how2 = 2131296528;
        public static int how3 = 2131296529;
        public static int icon = 2131296530;
        public static int image = 2131296536;
        public static int img = 2131296537;
        public static int ivMenu = 2131296546;
        public static int list = 2131296558;
        public static int main = 2131296563;
        public static int media_view = 2131296590;
        public static int mywebview = 2131296625;
        public static int nativeView = 2131296626;
        public static int native_ad_view = 2131296627;
        public static int navigation = 2131296628;
        public static int nestedScroll = 2131296636;
        public static int no = 2131296640;
        public static int policy = 2131296689;
        public static int primary = 2131296693;
        public static int profile = 2131296694;
        public static int rating_bar = 2131296698;
        public static int recyclerView = 2131296701;
        public static int report = 2131296702;
        public static int save = 2131296713;
        public static int search = 2131296724;
        public static int secondary = 2131296735;
        public static int share = 2131296739;
        public static int sub = 2131296777;
        public static int submit = 2131296779;
        public static int swipeContainer = 2131296782;
        public static int tabLayout = 2131296783;
        public static int tag = 2131296785;
        public static int terms = 2131296801;
        public static int text = 2131296802;
        public static int tick = 2131296818;
        public static int time = 2131296819;
        public static int title = 2131296820;
        public static int toc = 2131296823;
        public static int toolbar = 2131296825;
        public static int txt_exit = 2131296840;
        public static int type = 2131296841;
        public static int upPay = 2131296846;
        public static int user = 2131296848;
        public static int value = 2131296849;
        public static int view = 2131296852;
        public static int viewPager = 2131296853;
        public static int webView = 2131296863;
        public static int yes = 2131296874;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_add = 2131492892;
        public static int activity_edit = 2131492893;
        public static int activity_exit = 2131492894;
        public static int activity_main = 2131492895;
        public static int activity_projects = 2131492896;
        public static int activity_query = 2131492897;
        public static int activity_search = 2131492898;
        public static int activity_splash = 2131492899;
        public static int activity_web = 2131492900;
        public static int ad_unified = 2131492901;
        public static int answer = 2131492903;
        public static int editbox = 2131492922;
        public static int editname = 2131492923;
        public static int fragment_live = 2131492924;
        public static int fragment_main = 2131492925;
        public static int header = 2131492926;
        public static int loader = 2131492929;
        public static int nointernet = 2131492981;
        public static int option = 2131492999;
        public static int popup = 2131493000;
        public static int profile = 2131493001;
        public static int project = 2131493002;
        public static int tags = 2131493007;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int logo = 2131689472;
        public static int logo_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int coin = 2131820544;
        public static int money = 2131820547;
        public static int point = 2131820548;
        public static int wallet = 2131820549;

        private raw() {
        }
    }

    public static final class string {
        public static int about = 2131886107;
        public static int about_project = 2131886108;
        public static int about_us = 2131886109;
        public static int ad = 2131886110;
        public static int advertisement = 2131886111;
        public static int android_studio_version = 2131886112;
        public static int ans_3 = 2131886114;
        public static int app_id = 2131886115;
        public static int app_name = 2131886116;
        public static int app_open_id = 2131886117;
        public static int ask_your_query = 2131886119;
        public static int asked_by = 2131886120;
        public static int asked_on = 2131886121;
        public static int banner_id = 2131886122;
        public static int base = 2131886123;
        public static int block = 2131886124;
        public static int by_jalderix = 2131886131;
        public static int coding = 2131886143;
        public static int contact = 2131886162;
        public static int contact_us = 2131886163;
        public static int earn4 = 2131886165;
        public static int earn_1 = 2131886166;
        public static int earn_2 = 2131886167;
        public static int earn_3 = 2131886168;
        public static int exit = 2131886171;
        public static int happy = 2131886179;
        public static int hash = 2131886180;
        public static int hire_me = 2131886182;
        public static int how_can_i_get_points = 2131886183;
        public static int how_can_i_redeem_my_points = 2131886184;
        public static int how_much_points_i_need_to_redeem = 2131886185;
        public static int i_agree_the_terms_and_conditions_to_enjoy_this_feature = 2131886186;
        public static int interstitial_id = 2131886188;
        public static int language = 2131886190;
        public static int my_profile = 2131886295;
        public static int native_id = 2131886298;
        public static int no = 2131886300;
        public static int no_internet_found_please_check_your_internet_connection = 2131886301;
        public static int privacy_policy = 2131886323;
        public static int query_s_answer = 2131886324;
        public static int query_tags_separate_by_comma = 2131886325;
        public static int report = 2131886326;
        public static int retry = 2131886327;
        public static int share = 2131886339;
        public static int source_code = 2131886342;
        public static int submit = 2131886344;
        public static int terms_amp_conditions = 2131886345;
        public static int todo = 2131886346;
        public static int total_answer = 2131886347;
        public static int tutorial = 2131886348;
        public static int v4above = 2131886349;
        public static int xml_java_php_html_css_js = 2131886351;
        public static int yes = 2131886352;
        public static int you_have_100_redeemable_points = 2131886353;
        public static int your_query_in_detail = 2131886354;
        public static int your_query_title = 2131886355;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_MakeEasy = 2131951705;
        public static int DialogCustomTheme = 2131951907;
        public static int Theme_MakeEasy = 2131952175;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;

        private xml() {
        }
    }

    private R() {
    }
}
