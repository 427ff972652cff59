/*
 * Checks a server for a newer app version and, if one is found, prompts the user and downloads the
 * APK on a worker thread. The system installer is launched only after the file's package name and
 * signing certificates match the installed app. loadSerVer starts the flow, and the dialog leads
 * to downloadNewApk. Its thread reports through handler, which updates the progress dialog and
 * finally calls installApk. progressCount is the value the worker writes and the main thread
 * reads. Separately, openApp and OpenAppReceiver start another package's launcher activity.
 */
package com.priderex.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priderex.activity.R;
import com.priderex.core.net.AsyncNetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查版本更新, 下载apk安装文件, 运行指定包名的程序
 */
@SuppressLint("HandlerLeak")
public class UpdateVersion {
	/**
	 * These are message codes from the download thread to handler; they must stay distinct because
	 * handleMessage switches on msg.what.
	 */
	private final int INSTALL_APK = 1;
	private final int REFRESH_PROGRESS_COUNT = 2;
	private final int DOWNLOAD_ERROR = 3;

	private Context context;
	private int serverVersionCode, localVersion, updateType;	//服务器版本号、本地版本号、更新类型（0，不设置；1，用户手动选择；2，强制要求）
	private String apkName, apkUrl, updateDesc;	//apk文件名、apk下载地址、版本更新说明
	private ProgressDialog proBar;
	private AsyncNetRequest asyncNetRequest;
	private int progressCount; //下载进度计数

	public UpdateVersion(Context context) {
		this.context = context;
		asyncNetRequest = new AsyncNetRequest(context);
		apkName = context.getResources().getText(R.string.app_name).toString();
		// Stays 0 if the package lookup fails, and then any positive server version counts as
		// newer.
		localVersion = getLocalVersionCode(context);
	}

	// 获取当前版本代码
	private int getLocalVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo("com.priderex.activity", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getLocalVersion", e.getMessage());
		}

		return versionCode;
	}

	// 加载服务器版本
	public void loadSerVer() {
		asyncNetRequest.setSubmitType("GET");
		asyncNetRequest.sendRequest(Urls.GET_VERSION, null, new AsyncNetRequest.ResponseCallback() {

			@Override
			public void handleResult(String result) {
	    		try {
					// optInt yields 0 for a missing key, so an absent type behaves like 0 and
					// suppresses the dialog; getString throws for a missing apk_url, which is
					// caught and printed.
					JSONObject jsn = new JSONObject(result).optJSONObject("data");
					serverVersionCode = jsn.optInt("version_code");
					apkUrl = jsn.getString("apk_url");
					updateType = jsn.optInt("type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFail() {

			}

			@Override
			public void refreshView() {
				// Only a strictly greater server code prompts: server 5 against local 4 shows the
				// dialog, while equal codes do nothing.
				if (serverVersionCode > localVersion) {
					showUdpateDialog();
				}
			}
		});
	}

	// 显示更新对话框
	private void showUdpateDialog() {
		if (updateType == 0) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("有新版本更新").setMessage(updateDesc).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadNewApk();
			}
		});

		// Type 2 gets only the update button, and downloadNewApk also makes its progress dialog
		// non-cancelable for that type.
		if (updateType == 1) { // 选填式
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		}

		builder.create().show();
	}

	// 开始更新
	private void downloadNewApk() {
		proBar = new ProgressDialog(context);
		proBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		proBar.setTitle("正在下载");
        proBar.setProgress(progressCount);

		if (updateType == 2) {
			proBar.setCanceledOnTouchOutside(false);
			proBar.setCancelable(false);
		}

		proBar.show();
		// The download runs off the main thread because Android forbids network access there;
		// results come back only through handler.
		new Thread(new ThreadDownload()).start();
	}

	// 下载线程
	class ThreadDownload implements Runnable {
		boolean isRunning = true;

		@Override
		public void run() {
			while (isRunning) {
				// Clearing the flag first makes the loop body run exactly once, with no retry
				// after an error.
				isRunning = false;
				try {
					HttpGet request = new HttpGet(apkUrl);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength(); //获取文件大小
						InputStream inStream = entity.getContent(); //获取输入流
						FileOutputStream outStream = null;
						if (inStream != null) {
							// installApk rebuilds this same path from apkName, so both places must
							// agree on the directory and the name.
							File file = new File(Environment.getExternalStorageDirectory(), apkName);
							// 读取inStream数据，输出到outStream
							outStream = new FileOutputStream(file);
							byte[] buf = new byte[8 * 1024];	//8K缓冲区
							int count = 0, ch = -1;  
							while ((ch = inStream.read(buf)) != -1) {
								count += ch;
								// This is the percent of bytes received: 512000 of 1024000 bytes
								// gives (int)(0.5 * 100) = 50.
								progressCount = (int) ((float) count / length * 100); //实时记录下载进度  
								outStream.write(buf, 0, ch);
								// The message carries no data; the handler reads the latest
								// progressCount when it runs.
								handler.sendEmptyMessage(REFRESH_PROGRESS_COUNT);
							}
						}
						outStream.flush();
						if (outStream != null) {
							outStream.close();
						}
						handler.sendEmptyMessage(INSTALL_APK);
					} else {
						handler.sendEmptyMessage(DOWNLOAD_ERROR);
						Log.i("=response_code=", String.valueOf(response.getStatusLine().getStatusCode()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWNLOAD_ERROR);
				}
			}
		}
	}

	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so this object
	 * must be created on the UI thread for the dialog calls below to be valid.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INSTALL_APK:
				
				proBar.dismiss();
				installApk();
				break;
			case REFRESH_PROGRESS_COUNT:
				proBar.setProgress(progressCount);
				break;
			case DOWNLOAD_ERROR:
				proBar.dismiss();
				DisplayUtil.showToast(context, "下载失败");
				break;
			}
		}
	};

	// 安装下载后的apk文件
	private void installApk() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), apkName);
		// A file that fails verification is deleted and reported as a failed download instead of
		// being handed to the installer.
		if (!hasLocalSignature(apkFile)) {
			apkFile.delete();
			DisplayUtil.showToast(context, "下载失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	// 校验下载的apk与当前程序包名、签名一致
	private boolean hasLocalSignature(File apkFile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects an unparsable archive, one without signatures, or one for a different package
		// before any certificates are compared.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !"com.priderex.activity".equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo local = pm.getPackageInfo("com.priderex.activity", PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same number of signatures in the same order, each equal
			// to its counterpart.
			return Arrays.equals(local.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 运行程序
	public void openApp(String packageName, Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
		queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		queryIntent.setPackage(packageName);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(queryIntent, 0);
		// Takes the first launcher activity found; if there is none, nothing is started.
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String className = ri.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, className);
			intent.setComponent(cn);
			context.startActivity(intent);
		}
	}

	public class OpenAppReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts to any package being added, not just the target package, by launching the
			// fixed package.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				openApp("cn.gpsonline2.activity", context);
			}
		}
	}
}
