package com.dortedex.lib.piemenu;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int qcMenuBackground=0x7f07002a;
        public static final int qc_focus_background_color=0x7f07002b;
        public static final int qc_normal=0x7f07002c;
        public static final int qc_selected=0x7f07002d;
        public static final int qc_sub=0x7f07002e;
        public static final int qc_tab_nr=0x7f07002f;
    }
    public static final class dimen {
        public static final int focus_inner_offset=0x7f050021;
        public static final int focus_inner_stroke=0x7f050022;
        public static final int focus_outer_stroke=0x7f050023;
        public static final int focus_radius_offset=0x7f050024;
        public static final int pie_radius_increment=0x7f05003a;
        public static final int pie_radius_start=0x7f05003b;
        public static final int pie_touch_offset=0x7f05003c;
        public static final int pie_touch_slop=0x7f05003d;
        public static final int pie_view_size=0x7f05003e;
        public static final int qc_item_size=0x7f050002;
        public static final int qc_radius_increment=0x7f050003;
        public static final int qc_radius_start=0x7f050004;
        public static final int qc_slop=0x7f050005;
        public static final int qc_tab_title_height=0x7f050006;
        public static final int qc_thumb_height=0x7f050007;
        public static final int qc_thumb_width=0x7f050008;
        public static final int qc_touch_offset=0x7f050009;
    }
    public static final class drawable {
        public static final int qc_background_normal=0x7f020032;
    }
}
