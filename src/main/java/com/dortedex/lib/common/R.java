package com.dortedex.lib.common;

/**
 * Wrapper for resource R class to allow client code to use resources from
 * common in their activities.
 * 
 * To use in client code, simply replace normal R import,
 * import com.dortedex.lib.common.R
 * and get resources from R as usual.
 *
 */
public final class R {

	public static final class style {

		public static final int AppBaseTheme = 2131099648;
		public static final int AppTheme = 2131099657;
	}

	public static final class drawable {

		public static final int ic_launcher = 2130837537;
	}

	public static final class string {

		public static final int app_name = 2131230724;
	}

}
