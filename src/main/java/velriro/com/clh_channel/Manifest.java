package velriro.com.clh_channel;

/**
 * Holds the custom permission name as a constant so callers need not retype the string.
 */
public final class Manifest {
	public static final class permission {
		public static final String service = "velriro.com.clh_channel.permission.service";
	}
}
