/*
 * Loads images from URLs into ImageViews through two caches: a memory LruCache shared by every
 * instance, and files in one external-storage folder named after the last two URL segments. A
 * memory hit is shown at once; otherwise a task on the instance's worker thread reads the file or
 * downloads it, caches the bitmap and passes it through a Handler to a callback that wraps the
 * ImageView. The load methods create that Handler on the calling thread, so they must run on a
 * thread with a Looper, normally the UI thread.
 */
package com.priderex.core.net;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImgLoader {
	// imagecatch没有静态，那这个文件就没有存在的意义
	private static LruCache<String, Bitmap> imageCache = null;
	/**
	 * One worker per instance, so its file reads and downloads run one at a time in the order
	 * submitted.
	 */
	private ExecutorService service;
	private static String FILEPATH;

	public AsyncImgLoader() {
		service = Executors.newSingleThreadExecutor();
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Half the heap limit in KB: a 64 MB limit gives 65536 KB and a 32768 KB cache.
		int cacheSize = maxMemory / 2;
		if (imageCache == null) {
			imageCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Weight in KB: a 100x100 ARGB_8888 bitmap has 400 row bytes, and 400*100/1024
					// gives 39 after integer division.
					return value.getRowBytes() * value.getHeight() / 1024;
				}
			};
		}
		makeDir();
	}

	/**
	 * Sets FILEPATH on every construction and, when the folder is missing, creates it with an
	 * empty .nomedia file so media scanners skip the images.
	 */
	public void makeDir() {
		FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/icnkr/zhengxing/pic/";
		File fileDir = new File(FILEPATH);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
			try {
				new File(FILEPATH + ".nomedia").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public void loadDrawable(final String imageUrl, ImageView imageView) {
		// 这两块必须是局部变量，因为涉及到线程
		String[] imageBaseName = imageUrl.split("\\/");
		// A URL that splits into fewer than two parts does nothing at all.
		if (imageBaseName.length >= 2) {
			final String iName = imageBaseName[imageBaseName.length - 2]
					+ imageBaseName[imageBaseName.length - 1];
			Bitmap drawable = imageCache.get(iName);
			if (drawable != null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(drawable);
			} else {
				// The callback is tagged with the URL, and the message sent for this load carries
				// the same URL under "name".
				final ImageCallback imagecallback = new CallbackImpl(imageView);
				imagecallback.setTag(imageUrl);

				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						imagecallback.imageLoaded(msg);
					}
				};
				service.submit(new Runnable() {
					@Override
					public void run() {
						File file = new File(FILEPATH + iName);
						// A file that exists but fails to decode falls through to a fresh
						// download.
						if (file.exists() == true) {
							Bitmap drawable = BitmapFactory
									.decodeFile(FILEPATH + iName);
							if (drawable != null) {
								imageCache.put(iName, drawable);
								sendMessage(handler, drawable, imageUrl);
								return;
							}
						}
						// When the download fails no message is sent, so the view keeps what it
						// showed.
						Bitmap drawable = loadImageFromUrl(imageUrl, iName);
						if (drawable != null) {
							imageCache.put(iName, drawable);
							sendMessage(handler, drawable, imageUrl);
						}
					}
				});
			}
		}
	}

	/**
	 * Same as the two-argument version, but on a memory miss it shows defaultBit, if given, until
	 * the loaded bitmap arrives.
	 */
	@SuppressLint("HandlerLeak")
	public void loadDrawable(final String imageUrl, ImageView imageView,
			final Bitmap defaultBit) {
		String[] imageBaseName = imageUrl.split("\\/");
		if (imageBaseName.length >= 2) {
			final String iName = imageBaseName[imageBaseName.length - 2]
					+ imageBaseName[imageBaseName.length - 1];
			Bitmap drawable = imageCache.get(iName);
			if (drawable != null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(drawable);
			} else {
				final ImageCallback imagecallback = new CallbackImpl(imageView);
				imagecallback.setTag(imageUrl);

				if (defaultBit != null) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(defaultBit);
				}

				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						imagecallback.imageLoaded(msg);
					}
				};
				service.submit(new Runnable() {
					@Override
					public void run() {
						File file = new File(FILEPATH + iName);
						if (file.exists() == true) {
							Bitmap drawable = BitmapFactory
									.decodeFile(FILEPATH + iName);
							if (drawable != null) {
								imageCache.put(iName, drawable);
								sendMessage(handler, drawable, imageUrl);
								return;
							}
						}
						Bitmap drawable = loadImageFromUrl(imageUrl, iName);
						if (drawable != null) {
							imageCache.put(iName, drawable);
							sendMessage(handler, drawable, imageUrl);
						}
					}
				});
			}
		}
	}

	/**
	 * Always downloads, skipping both cache lookups; the result is not put in memory, though
	 * loadImageFromUrl still writes it to disk.
	 */
	@SuppressLint("HandlerLeak")
	public void loadDrawableNotCatch(final String imageUrl,
			ImageView imageView, final Bitmap defaultBit) {
		String[] imageBaseName = imageUrl.split("\\/");
		if (imageBaseName.length >= 2) {
			final String iName = imageBaseName[imageBaseName.length - 2]
					+ imageBaseName[imageBaseName.length - 1];
			final ImageCallback imagecallback = new CallbackImpl(imageView);
			imagecallback.setTag(imageUrl);

			if (defaultBit != null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(defaultBit);
			}
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					imagecallback.imageLoaded(msg);
				}
			};
			service.submit(new Runnable() {
				@Override
				public void run() {
					Bitmap drawable = loadImageFromUrl(imageUrl, iName);
					if (drawable != null) {
						sendMessage(handler, drawable, imageUrl);
					}
				}
			});
		}
	}

	/**
	 * The message has what 0, the bitmap as obj and the URL under "name" in its data.
	 */
	private void sendMessage(Handler handler, Bitmap drawable, String imageUrl) {
		Message message = handler.obtainMessage(0, drawable);
		Bundle bundle = new Bundle();
		bundle.putString("name", imageUrl);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	public void deleteImage(String imageUrl) {
		String[] imageBaseName = imageUrl.split("\\/");
		// The key is the one loadDrawable stores: the last two segments joined, and a URL with fewer
		// than two segments was never stored. It removes the entry from memory only; the file stays
		// on disk.
		if (imageBaseName.length >= 2) {
			imageCache.remove(imageBaseName[imageBaseName.length - 2]
					+ imageBaseName[imageBaseName.length - 1]);
		}
	}

	/**
	 * Copies the download into FILEPATH+imageName and decodes that file, returning null on any
	 * exception or when the bytes do not decode. The stream opens before the file is touched, so a
	 * failed connection leaves an existing file alone.
	 */
	public Bitmap loadImageFromUrl(String urlPath, String imageName) {
		InputStream in = null;
		OutputStream output = null;
		try {
			in = new URL(urlPath).openStream();
			File file = new File(FILEPATH + imageName);
			if (file.exists() == false) {
				file.createNewFile();
			}
			if (file.exists() == true) {
				file.delete();
				file.createNewFile();
			}
			output = new FileOutputStream(file);
			byte buf[] = new byte[1024];
			int ins = 0;
			while ((ins = in.read(buf)) != -1) {
				output.write(buf, 0, ins);
			}
			// Closed before decoding so every byte is on disk when decodeFile reads the file.
			output.close();

			return BitmapFactory.decodeFile(FILEPATH + imageName);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("exception:" + urlPath);
			// 复制中断时删掉不完整的文件，免得以后被当作缓存的图片读出
			if (output != null) {
				new File(FILEPATH + imageName).delete();
			}
			return null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * setTag receives the URL before loading starts; imageLoaded runs on the Handler's thread.
	 */
	public interface ImageCallback {
		public void imageLoaded(Message msg);

		public void setTag(String tag);
	}
}
