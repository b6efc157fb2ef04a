package kr.fensatia.app1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up a direct stream for a video key. Runs a network request, so callers keep it off the UI
 * thread.
 */
public class WYoutubeDL {

	/**
	 * Asks the video's info file, {"streams":[{"type":..., "url":...}, ...]}, and returns the url of
	 * the first video/mp4 stream. Null when the request fails, the body is not that JSON, or no
	 * video/mp4 stream is listed.
	 */
	public static String getYoutubeVideoUrl(String key) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new URL(
					AppController.getVideoInfo(key)).openStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			try {
				for (String line = br.readLine(); line != null; line = br.readLine()) {
					body.append(line);
				}
			} finally {
				br.close();
			}

			JSONArray streams = new JSONObject(body.toString()).getJSONArray("streams");
			for (int i = 0; i < streams.length(); i++) {
				JSONObject stream = streams.getJSONObject(i);
				if ("video/mp4".equals(stream.optString("type"))) {
					return stream.getString("url");
				}
			}
		} catch (IOException e) {
			// Most videos have no info file: they play by their key instead.
		} catch (JSONException e) {
		}
		return null;
	}
}
