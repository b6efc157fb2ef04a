package kr.fensatia.app1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the row thumbnails off the UI thread and keeps them in a memory cache under their path.
 * A row view is recycled, so a loaded image is set only while the view still waits for its path.
 */
public class ImageDownLoader {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String path, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	private Handler handler;

	public ImageDownLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void imageSetting(final URL url, final String path,
			final ImageView iv, final int width, final int height) {

		iv.setTag(path);

		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream inputStream = url.openStream();
					Bitmap image = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					if (image == null) {
						return;
					}
					final Bitmap scaled = Bitmap.createScaledBitmap(image, width,
							height, true);
					cache.put(path, scaled);

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (path.equals(iv.getTag())) {
								iv.setImageBitmap(scaled);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
