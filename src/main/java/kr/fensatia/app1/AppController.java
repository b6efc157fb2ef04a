package kr.fensatia.app1;

/**
 * Addresses of the list server, all under one setting: the system property app1.server, the
 * server's base address.
 */
public class AppController {

	private static final String SERVER = System.getProperty("app1.server",
			"http://localhost:8080/");

	public static final String VER_URL = SERVER + "ver.txt";

	public static String AD_ID = "";

	/**
	 * The phone's language. MainActivity sets it before the title list is requested.
	 */
	public static String Lang = "";

	public static String getADID(String version) {
		return SERVER + "ad_" + version + ".json";
	}

	public static String getTitleURL() {
		return SERVER + "title_" + Lang + ".txt";
	}

	public static String getVideoData(int g_num) {
		return SERVER + "list_" + g_num + ".xml";
	}

	public static String getImagePath(String ytKey) {
		return SERVER + "img_" + ytKey + ".jpg";
	}

	public static String getVideoInfo(String ytKey) {
		return SERVER + "info_" + ytKey + ".json";
	}
}
