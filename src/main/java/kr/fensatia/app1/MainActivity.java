/*
 * Shows a list of titles fetched from the network and cached in a local database, under a banner
 * ad, and opens SubMainActivity for a tapped title. Startup is a chain of worker threads that
 * report back through one UI-thread Handler: the ad-key reply leads to setting_ADID, then init,
 * then a version request. A version equal to the saved one loads the list from the database; a
 * different one clears the database and downloads titles for getTitle to parse and saveDB to
 * store.
 */
package kr.fensatia.app1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Message codes for the Handler; SUB_DATA and SUB_DATA_SETTING are public because
	 * SubMainActivity uses them for its own handler.
	 */
	private static final int VER = 1;
	private static final int TITLE_DATA = 2;
	public static final int SUB_DATA = 3;
	private static final int AD_ID = 4;
	public static final int SUB_DATA_SETTING = 5;
	private static final int NET_ERROR = 6;

	private AdView adView;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private Ani_DBManager dbManager;
	private ImageDownLoader imagedown;

	/**
	 * Rows shown by ItemAdapter; getTitle refills it in place, while the VER branch of the handler
	 * replaces it with a new list from the database.
	 */
	private ArrayList<ItemData> main_List = new ArrayList<ItemData>();

	private ListView main_LV;
	ItemAdapter adapter;
	int mDisWidth;
	float mDisHeight;
	/**
	 * Set by the first back press and cleared by a timer thread two seconds later; a press while
	 * it is true exits.
	 */
	boolean isEnd = false;
	/**
	 * Last downloaded body, written by the readAD_ID and readFile worker threads before they post
	 * it.
	 */
	String str = "";
	int ver = 0;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Installs the secondary dex files before any of their classes load, which is why it runs
		// here, ahead of onCreate.
		MultiDex.install(this);
	}

	
	private void screenSize() {
		Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		mDisWidth = dis.getWidth();
		mDisHeight = dis.getHeight();
	}

	@Override
	public void onBackPressed() {

		if (isEnd) {
			System.exit(0);
			finish();
		} else {

			Toast.makeText(this,
					getResources().getString(R.string.exit_onClick),
					Toast.LENGTH_SHORT).show();
			isEnd = true;

			// A second back press within two seconds exits the app
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						isEnd = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adView is created only in init, which waits for the ad-key reply, so it can still be
		// null here.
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
		setContentView(R.layout.activity_main);

		try {
			// The installed versionName picks the ad-key URL. If the package lookup fails, no
			// request is made, so init never runs and the list stays empty.
			PackageInfo i = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String version = i.versionName;
			readAD_ID(AppController.getADID(version));

		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	/**
	 * Needs AppController.AD_ID already set by setting_ADID, because the ad unit id is read when
	 * the view is built.
	 */
	private void init() {

		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AppController.AD_ID);

		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_LL);
		layout.addView(adView);

		adView.loadAd(new AdRequest.Builder()
				.addTestDevice("648C4543F2F1F0661A6B60231C41CA7C")

				.build());

		Locale systemLocale = getResources().getConfiguration().locale;

		AppController.Lang = systemLocale.getLanguage();
		
		// Preferences, database and image loader are set up before the version request below,
		// because its reply in the handler uses them.
		pref = getSharedPreferences("ANI_LIST", MODE_PRIVATE);
		dbManager = new Ani_DBManager(this);
		imagedown = new ImageDownLoader(this);
		editor = pref.edit();

		screenSize();
		readFile(AppController.VER_URL, VER);

		main_LV = (ListView) findViewById(R.id.item_LV);

		main_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent in = new Intent(MainActivity.this, SubMainActivity.class);
				in.putExtra("G_KEY", main_List.get(position).g_num);
				in.putExtra("TITLE", main_List.get(position).name);
				startActivity(in);
			}
		});

	}

	/**
	 * Expects JSON with ad_key, msg and url strings; a missing key throws JSONException before
	 * AD_ID is set, so the earlier AD_ID stays. init() runs in every case, including the empty
	 * body posted after a network failure.
	 */
	private void setting_ADID(String data) {
		try {
			JSONObject obj = new JSONObject(data);

			String adKey = obj.getString("ad_key");
			String msg = obj.getString("msg");
			final String url = obj.getString("url");

			AppController.AD_ID = adKey;

			// A non-empty msg shows a dialog that cannot be cancelled; its button opens url and
			// finishes this activity when url is non-empty, and otherwise only closes. init()
			// below runs without waiting for the button.
			if (msg != null && msg.length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										if (url != null && url.length() > 0) {

											Intent intent = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(url));
											startActivity(intent);
											finish();
										}

									}
								}

						);
				AlertDialog dialog = builder.create();
				dialog.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		init();

	}

	/**
	 * Parses one title per line: the <item> tags are removed and the rest split on <dw> into name,
	 * video key, video count and group number. For example "<item>Foo<dw>abc<dw>12<dw>7</item>" at
	 * i = 0 becomes index 1, name Foo, ytKey abc, video_count 12, g_num 7. Each line, a blank one
	 * included, needs four fields with integers in the last two, or the array access or parseInt
	 * throws.
	 */
	private void getTitle(String data) {

		main_List.clear();

		String[] title_data = data.split("\n");

		for (int i = 0; i < title_data.length; i++) {

			ItemData item = new ItemData();

			title_data[i] = title_data[i].replace("<item>", "");
			title_data[i] = title_data[i].replace("</item>", "");

			String[] detailData = title_data[i].split("<dw>");

			for (int j = 0; j < detailData.length; j++) {

				item.index = (i + 1);
				item.name = detailData[0];
				item.ytKey = detailData[1];
				item.video_count = Integer.parseInt(detailData[2]);
				item.g_num = Integer.parseInt(detailData[3]);

			}

			main_List.add(item);

		}

		// The handler's VER branch sets a local adapter and leaves this field null, so the first
		// call after it sets a new adapter; later calls only notify.
		if (adapter == null) {
			adapter = new ItemAdapter();
			main_LV.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		saveDB();

	}

	/**
	 * Hands the same main_List object to dbManager.insert on a worker thread, so the UI keeps
	 * running while rows are written.
	 */
	private void saveDB() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				dbManager.insert(main_List);
			}
		}).start();

	}

	/**
	 * Posts the trimmed body as AD_ID. On an IO failure an empty body is posted, which still leads
	 * to init().
	 */
	private void readAD_ID(String filePath) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					URL url = new URL(filePath);
					URLConnection URLConn = url.openConnection();
					InputStream inputStream = URLConn.getInputStream();
					try {
						str = convertStreamToString(inputStream);
						str = str.trim();
					} finally {
						inputStream.close();
					}

					Message obj = handler.obtainMessage(AD_ID, 0, 0, str);
					handler.sendMessage(obj);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					Message obj = handler.obtainMessage(AD_ID, 0, 0, "");
					handler.sendMessage(obj);
				}

			}
		}).start();

	}

	/**
	 * Only the VER and TITLE_DATA types post a result. Any other type downloads and discards. An IO
	 * failure posts NET_ERROR, which shows the connection text.
	 */
	private void readFile(String filePath, int type) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					URL url = new URL(filePath);
					URLConnection URLConn = url.openConnection();
					InputStream inputStream = URLConn.getInputStream();
					try {
						str = convertStreamToString(inputStream);
						str = str.trim();
					} finally {
						inputStream.close();
					}

					if (type == VER) {
						Message obj = handler.obtainMessage(VER, 0, 0, str);
						handler.sendMessage(obj);
					} else if (type == TITLE_DATA) {
						Message obj = handler.obtainMessage(TITLE_DATA, 0, 0,
								str);
						handler.sendMessage(obj);
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}

			}
		}).start();

	}

	
	/**
	 * Reads one byte at a time until read() returns -1 and decodes the bytes with the platform
	 * default charset.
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

			if (msg.what == VER) {

				String ver_str = (String) msg.obj;

				// The version body must be a plain integer, or parseInt throws here on the UI
				// thread.
				ver = Integer.parseInt(ver_str);

				// 0 is the default when nothing was saved, so a first run with a non-zero version
				// takes the else branch.
				if (ver == pref.getInt("VER", 0)) {

					// Cached rows replace main_List; an empty cache still triggers a title
					// download.
					main_List = dbManager.selectAll();

					ItemAdapter adapter = new ItemAdapter();
					main_LV.setAdapter(adapter);

					if (main_List.size() <= 0) {

						readFile(AppController.getTitleURL(), TITLE_DATA);
					}

				} else {

					// The new version is committed and the old rows deleted before the titles are
					// requested, so the later insert starts from an empty table.
					editor.putInt("VER", ver);
					editor.commit();
					dbManager.deleteAll();

					readFile(AppController.getTitleURL(), TITLE_DATA);
				}

			} else if (msg.what == TITLE_DATA) {

				String titles = (String) msg.obj;

				getTitle(titles);

			} else if (msg.what == AD_ID) {

				String adid_data = (String) msg.obj;

				setting_ADID(adid_data);

			} else if (msg.what == NET_ERROR) {

				Toast.makeText(MainActivity.this, "인터넷 연결이 원활하지 않습니다.",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	
	/**
	 * Binds main_List rows to row_list views, keeping the child views in an Item_Holder tag so
	 * recycled rows skip the lookups.
	 */
	class ItemAdapter extends BaseAdapter {

		Item_Holder holder;

		@Override
		public int getCount() {
			return main_List.size();
		}

		@Override
		public Object getItem(int position) {
			return main_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView != null) {
				holder = (Item_Holder) convertView.getTag();
				// A recycled row's old image is cleared first so it does not show while the new
				// one loads.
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
				// The image address comes from the row's video key; a malformed address skips the
				// image and the row keeps an empty picture.
				URL url = new URL(AppController.getImagePath(main_List.get(
						position).ytKey));
				imagedown.imageSetting(url,
						AppController.getImagePath(main_List.get(position).ytKey),
						holder.iv, 60, 100);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			holder.title_tv.setText(main_List.get(position).name);
			holder.content_tv.setText(main_List.get(position).video_count
					+ " 에피소드");

			return convertView;
		}
	}

	class Item_Holder {

		public ImageView iv_round;
		public ImageView iv;
		public TextView title_tv;
		public TextView content_tv;
	}


	/**
	 * Scales size by target / base and truncates toward zero: base 480, target 720, size 50 gives
	 * 1.5 x 50 = 75, and base 3, target 2, size 10 gives 6.67, returned as 6.
	 */
	public static int reSize(float base, float target, float size) {
		float scale = target / base;
		float adver_size = scale * size;
		return (int) adver_size;
	}

	
}
