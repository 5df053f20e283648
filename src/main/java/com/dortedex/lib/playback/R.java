package com.dortedex.lib.playback;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class animator {
        public static final int video_snapshot=0x7f040002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020021;
    }
    public static final class string {
        public static final int app_name=0x7f080004;
        public static final int live_view_snapshot_save_error=0x7f08003a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060009;
    }
}
