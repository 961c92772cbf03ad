/*
 * Fixed integer string resource IDs; the settings dialog uses two as button labels.
 */
package zallarix.com.permissionmodule;

public final class ResourceIds {
		public static final class StringIds {

			public static final int app_name = 2131099710;
			public static final int cancle = 2131099711;
			public static final int go_setting = 2131099842;
		}

	}
