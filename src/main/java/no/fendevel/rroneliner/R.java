package no.fendevel.rroneliner;

public final class R {
    public static final class array {
        public static final int buttontexts=0x7f060000;
        public static final int oneliners=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int facebook=0x7f020000;
        public static final int ic_menu_facebook=0x7f020001;
        public static final int ic_menu_info_details=0x7f020002;
        public static final int ic_menu_preferences=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int p3logo_hvit=0x7f020005;
        public static final int p3logo_stor=0x7f020006;
        public static final int rr_iphonebg=0x7f020007;
        public static final int rr_iphonetopp=0x7f020008;
        public static final int vector_smart_object=0x7f020009;
    }
    public static final class id {
        public static final int background=0x7f090005;
        public static final int buttonHolder=0x7f090007;
        public static final int byline=0x7f090004;
        public static final int facebookShare=0x7f090006;
        public static final int info=0x7f09000d;
        public static final int information=0x7f09000e;
        public static final int newOnelinerButton=0x7f090009;
        public static final int oneliner=0x7f09000c;
        public static final int onelinerfield=0x7f09000b;
        public static final int onelinerscroll=0x7f09000a;
        public static final int p3app=0x7f090003;
        public static final int p3logo=0x7f090001;
        public static final int radioresepsjonenonnet=0x7f090002;
        public static final int rimshotButton=0x7f090008;
        public static final int settings=0x7f09000f;
        public static final int webview=0x7f090000;
    }
    public static final class layout {
        public static final int facebook=0x7f030000;
        public static final int info=0x7f030001;
        public static final int main=0x7f030002;
        public static final int viewflipper=0x7f030003;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
    }
    public static final class raw {
        public static final int badabisj=0x7f050000;
        public static final int jamaicabadabisj=0x7f050001;
        public static final int lyd1=0x7f050002;
        public static final int lyd2=0x7f050003;
        public static final int lyd3=0x7f050004;
        public static final int lyd4=0x7f050005;
        public static final int lyd5=0x7f050006;
    }
    public static final class string {
        public static final int UICategory=0x7f070010;
        public static final int app_name=0x7f070000;
        public static final int clickAnywhereSummary=0x7f07000f;
        public static final int clickAnywhereTitle=0x7f07000e;
        public static final int facebook=0x7f070006;
        public static final int info=0x7f07000d;
        public static final int information=0x7f070007;
        public static final int jamaicanSummary=0x7f070017;
        public static final int jamaicanTitle=0x7f070016;
        public static final int p3app=0x7f07000c;
        public static final int p3appmarket=0x7f07000a;
        public static final int p3url=0x7f07000b;
        public static final int playSoundsSummary=0x7f070015;
        public static final int playSoundsTitle=0x7f070014;
        public static final int presshere=0x7f070001;
        public static final int radioresepsjonennett=0x7f070008;
        public static final int radioresepsjonenurl=0x7f070009;
        public static final int rimshot=0x7f070019;
        public static final int settings=0x7f070018;
        public static final int shakeSummary=0x7f070012;
        public static final int shakeTitle=0x7f070011;
        public static final int soundsCategory=0x7f070013;
        public static final int welcomebuttonOnly=0x7f070004;
        public static final int welcomeclickanywhereOnly=0x7f070005;
        public static final int welcomeshakeAndAnywhere=0x7f070003;
        public static final int welcomeshakeOnly=0x7f070002;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
