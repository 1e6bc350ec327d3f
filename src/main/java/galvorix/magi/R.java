package galvorix.magi;

/**
 * Wrapper class for resources
 * 
 */
public final class R {

	/**
	 * Wrapper class for string resources
	 * 
	 */
	public static final class string {
		public static final int app_name = 0x7f0b0138;
	}

	/**
	 * Wrapper class for style resources
	 * 
	 */
	public static final class style {
		public static final int AppTheme = 0x7f0c00fe;
		public static final int AppBaseTheme = 0x7f0c0113;
	}
}
