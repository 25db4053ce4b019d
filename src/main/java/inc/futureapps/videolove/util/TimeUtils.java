package inc.futureapps.videolove.util;

public class TimeUtils {

	/**
	 * A whole number of seconds as clock text, minutes and seconds. For example, 125 gives "02:05".
	 */
	public static String formatTime(int seconds) {
		// Minutes are not wrapped into hours: 3725 gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
