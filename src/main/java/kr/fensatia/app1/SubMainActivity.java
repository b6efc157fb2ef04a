/*
 * Shows the episodes of one title, chosen by the G_KEY and TITLE extras, under a banner ad, and
 * plays a tapped episode. downloadURL fetches the list on a worker thread and posts it to the
 * UI-thread Handler, which parses it with getSubData, or shows a toast and closes on an empty or
 * unusable reply. A tap asks WYoutubeDL for a stream address on another thread; the handler opens
 * VideoActivity with that address, or YouTube_Activity with the video key when the address is
 * null. The message codes come from MainActivity.
 */
package kr.fensatia.app1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SubMainActivity extends Activity {

	private ImageDownLoader imagedown;
	
	private ArrayList<ItemData> sub_List = new ArrayList<ItemData>();
	private AdView adView;

	private ListView main_LV;
	int mDisWidth;
	float mDisHeight;
	String str;

	
	/**
	 * Group number from the G_KEY extra, 0 when absent; it selects the episode-list URL.
	 */
	private int g_num;

	BufferedReader in = null;

	
	private void screenSize() {
		Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		mDisWidth = dis.getWidth();
		mDisHeight = dis.getHeight();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses MainActivity's layout, with its back button made visible below.
		setContentView(R.layout.activity_main);

		imagedown = new ImageDownLoader(this);

		Intent in = getIntent();
		g_num = in.getIntExtra("G_KEY", 0);
		String title = in.getStringExtra("TITLE");

		screenSize();
		
		TextView title_TV = (TextView) findViewById(R.id.title_TV);
		TextView sub_top_TV = (TextView) findViewById(R.id.top_TV);
		
		title_TV.setText(title);
		sub_top_TV.setText(getResources().getString(R.string.submain_sub_title));

		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The download starts before main_LV is assigned, but its reply is handled on the UI
		// thread after onCreate returns, by which time main_LV is set.
		downloadURL(AppController.getVideoData(g_num));

		main_LV = (ListView) findViewById(R.id.item_LV);

		main_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				getVideo(sub_List.get(position).ytKey);
				
			}
		});

		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		// Uses whatever AppController.AD_ID holds when this screen opens.
		adView.setAdUnitId(AppController.AD_ID);

		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_LL);
		layout.addView(adView);

		adView.loadAd(new AdRequest.Builder()
				.addTestDevice("648C4543F2F1F0661A6B60231C41CA7C")

				.build());

	}

	/**
	 * Resolves the stream address off the UI thread; the key rides in the message bundle so the
	 * handler can fall back to it when the result is null.
	 */
	private void getVideo(final String key) {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String video_url = WYoutubeDL.getYoutubeVideoUrl(key);
				
				Message obj = handler.obtainMessage(MainActivity.SUB_DATA_SETTING, 0,
						0, video_url);
				obj.getData().putString("YT_KEY", key);
				handler.sendMessage(obj);
				
			}
		}).start();
		
		

	}

	/**
	 * Appends one ItemData per line: tags removed, then split on <dw> into name, video key, a flag
	 * where only 1 sets isEm, and duration in seconds. "<item>Ep<dw>k1<dw>1<dw>95</item>" gives
	 * name Ep, isEm true, duration 95. Text of only newlines splits into no lines and returns
	 * false; a line with fewer than four fields or non-integer numbers throws instead.
	 */
	private boolean getSubData(String data) {

		boolean success = false;

		String[] title_data = data.split("\n");

		if (title_data.length > 0) {
			for (int i = 0; i < title_data.length; i++) {

				ItemData item = new ItemData();

				title_data[i] = title_data[i].replace("<item>", "");
				title_data[i] = title_data[i].replace("</item>", "");

				String[] detailData = title_data[i].split("<dw>");

				for (int j = 0; j < detailData.length; j++) {

					item.index = (i + 1);
					item.name = detailData[0];
					item.ytKey = detailData[1];
					
					if(Integer.parseInt(detailData[2]) == 1){
						item.isEm = true;
						
					}else{
						item.isEm = false;
					}
					
					item.duration = Integer.parseInt(detailData[3]);
				}

				sub_List.add(item);
			}

			// A new adapter is set on each call, and sub_List is not cleared first.
			ItemAdapter adapter = new ItemAdapter();
			main_LV.setAdapter(adapter);

			success = true;
		}

		return success;

	}

	/**
	 * Keeps only the lines that contain "item". Every exception is swallowed and a message is
	 * always posted, so a failed request posts an empty body.
	 */
	private void downloadURL(final String filePath) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpGet httpget = new HttpGet(filePath);
				DefaultHttpClient client = new DefaultHttpClient();
				StringBuilder html = new StringBuilder();
				BufferedReader br;

				try {
					HttpResponse response = client.execute(httpget);
					br = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent()));

					// Keep only the lines that carry item entries
					while (true) {
						String line = br.readLine();

						if (line == null) {
							break;
						} else {

							if (line.indexOf("item") > -1) {
								html.append(line + "\n");
							}

						}

					}

					br.close();

				} catch (Exception e) {
					// A partial list is dropped, so a broken download reads as a failed one.
					html.setLength(0);
				} finally {
					// The connection manager is shut down on success and failure alike.
					client.getConnectionManager().shutdown();
				}

				Message obj = handler.obtainMessage(MainActivity.SUB_DATA, 0,
						0, html.toString());
				handler.sendMessage(obj);

			}
		}).start();

	}

	/**
	 * Reads byte by byte to the end of the stream and decodes with the platform default charset.
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();

		for (int n = is.read(); n != -1; n = is.read()) {
			bs.write(n);
		}
		return bs.toString();
	}

	
	// Handles the results posted by the download threads on the UI thread
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MainActivity.SUB_DATA) {

				String data = (String) msg.obj;

				// An empty body means the request failed or no line held "item"; the screen closes
				// after the toast.
				if (data.length() <= 0) {

					Toast.makeText(SubMainActivity.this,
							"인터넷 연결이 원활하지 않습니다.", Toast.LENGTH_SHORT)
							.show();
					finish();

				} else {

					// getSubData returns false only when the body splits into no lines.
					boolean down = getSubData(data);

					if (!down) {

						Toast.makeText(SubMainActivity.this,
								"인터넷 연결이 원활하지 않습니다.", Toast.LENGTH_SHORT)
								.show();
						finish();
					}

				}

			} else if (msg.what == MainActivity.SUB_DATA_SETTING) {

				String videoUrl = (String) msg.obj;
				
				// With no address, the key saved in the bundle opens YouTube_Activity; otherwise
				// VideoActivity gets the address as the URL extra.
				if(videoUrl == null){
					
					Intent in  = new Intent(SubMainActivity.this, YouTube_Activity.class);
					in.putExtra("YT_KEY", msg.getData().getString("YT_KEY"));
					startActivity(in);
					
				}else{
					Intent in = new Intent(SubMainActivity.this, VideoActivity.class);
					in.putExtra("URL", videoUrl);
					startActivity(in);
					
				}

			}
		}

	};

	
	/**
	 * Binds rows like MainActivity's adapter, but the second line shows the duration from getTime
	 * instead of a count.
	 */
	class ItemAdapter extends BaseAdapter {

		Item_Holder holder;

		@Override
		public int getCount() {
			return sub_List.size();
		}

		@Override
		public Object getItem(int position) {
			return sub_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView != null) {
				holder = (Item_Holder) convertView.getTag();
				// Clears the recycled row's image so the previous episode's picture does not show
				// while the new one loads.
				holder.iv.setImageBitmap(null);
			} else {
				convertView = getLayoutInflater().inflate(R.layout.row_list,
						parent, false);

				holder = new Item_Holder();
				holder.iv = (ImageView) convertView.findViewById(R.id.item_IV);
				holder.title_tv = (TextView) convertView
						.findViewById(R.id.item_title_TV);
				holder.content_tv = (TextView) convertView
						.findViewById(R.id.item_content_TV);

				convertView.setTag(holder);
			}

			try {
				URL url = new URL(AppController.getImagePath(sub_List.get(
						position).ytKey));
				imagedown.imageSetting(url,
						AppController.getImagePath(sub_List.get(position).ytKey),
						holder.iv, 60, 100);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			holder.title_tv.setText(sub_List.get(position).name);
			holder.content_tv.setText(getTime(sub_List.get(position).duration));

			return convertView;
		}
	}
	class Item_Holder {

		public ImageView iv;
		public TextView title_tv;
		public TextView content_tv;
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds without zero padding: 3725 gives min 62 and
	 * sec 5, then hour 1 and min 2, so "1 : 2 : 5". Under an hour the hour part stays 0, as in "0
	 * : 1 : 35" for 95.
	 */
	private String getTime(int data){
		
		int min = data / 60;
		int sec = data % 60;
		
		int hour = 0;
		
		if(min >= 60){
			hour = min / 60;
			min = min % 60;
		}
		
		return hour +" : " + min +" : "+sec;
	}
	
	/**
	 * Scales size by target / base and truncates: base 480, target 720, size 50 gives 75.
	 */
	public static int reSize(float base, float target, float size) {
		float scale = target / base;
		float adver_size = scale * size;
		return (int) adver_size;
	}

}
