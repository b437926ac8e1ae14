package base.mainactivities;

import com.raldanix.kingscars.BuildConfig;

/**
 * Names the build flavour the app was built as.
 */
public class Client {

	/**
	 * Fixed when the app is built, so each flavour of the same code reports its own value.
	 */
	public static final String APP = BuildConfig.FLAVOR;
}
