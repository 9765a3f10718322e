/*
 * Runs in the background, polls the backend on two timers and turns server replies into
 * notifications or alert screens; bound clients can also use it for update checks and APK
 * downloads. onCreate restores the saved server address and notification settings from shared
 * preferences, then starts both timers. Each timer task builds a request, posts it through
 * DHotelRestClient and handles the JSON reply in a response handler. The first poller keeps a
 * fixed 10-minute period and sends back a request-time marker kept in preferences. The second
 * poller cancels and restarts itself after every reply, so the server sets its next delay.
 */
package com.weldelio.web;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.weldelio.web.activity.AlertActivity;
import com.weldelio.web.activity.UpdateActivity;
import com.weldelio.web.net.DHotelRequestParams;
import com.weldelio.web.net.DHotelResponseHandler;
import com.weldelio.web.net.DHotelRestClient;
import com.weldelio.web.net.HttpDownloadThread;
import com.weldelio.web.util.AsyncImageLoader;
import com.weldelio.web.util.MessageNotification;
import com.weldelio.web.util.UpdateNotification;
import com.weldelio.web.util.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DHotelService extends Service {

	protected static final int ISNOTREAD = 0;

	public static final boolean companyVersionState = true;

	public static boolean shockState = true;
	/**
	 * Durations in minutes; thirty_min is the default for dineNotifyLimit when no value is saved.
	 */
	public static final int four_hour = 240;
	public static final int three_hour = 180;
	public static final int two_hour = 120;
	public static final int one_hour = 60;
	public static final int thirty_min = 30;

	public static boolean dineNotifyState = true;
	public static int dineNotifyLimit = 30;
	/**
	 * Durations in milliseconds; each product fits in an int, for example 24 * 60 * 60 * 1000 =
	 * 86,400,000.
	 */
	public static final int dineLimitTime = 20 * 60 * 1000;
	public static final int messageLimitTime = 10 * 60 * 1000;
	public static final int KevinmessageLimitTime = 10 * 60 * 1000;
	/**
	 * Starting delay for the second poller; it is not final because every reply or failure
	 * overwrites it before that timer is rescheduled.
	 */
	public static int KevinMessageAfterTime = 60 * 1000;
	public static final int messageAfterTime = 1 * 60 * 1000;
	public static final int checkOrderTime = 10 * 60 * 1000;
	public static final int updateLimitTime = 4 * 60 * 60 * 1000;
	public static final int cacheLimitTime = 24 * 60 * 60 * 1000;
	public static final int orderLimitTime = 24 * 60 * 60 * 1000;

	public static final int msg_download_complete = 10001;
	public static final int msg_download_progress = 10002;
	public static final int msg_download_install_complete = 10003;
	public static final int msg_download_install_canceled = 10004;
	public static final int msg_install_apk = 10005;
	public static final int msg_download_finish = 10006;

	/**
	 * Returned by onBind, so a client bound in the same process can call getService and use
	 * methods such as AppUpdate and downloadAndInstall directly.
	 */
	public class MyBinder extends Binder {
		public DHotelService getService() { 
			return DHotelService.this;
		}
	}

	private static final String TAG = "DHotelService";
	/**
	 * Loaded in onCreate from the same preferences file the application names in PREFS_NAME; the
	 * timer tasks reload it if it is still null.
	 */
	SharedPreferences mPreferences = null;

	private Timer orderTimer;
	private Timer cacheTimer;
	private Timer updateTimer;
	private Timer messageTimer;
	private Timer message2Timer;
	private Timer dineTimer;

	private int size = 0;
	private int user_id;
	/**
	 * Current time in whole seconds since the epoch, written by both timer tasks on their own
	 * Timer threads just before each request.
	 */
	private int time;

	private static final int SUCCESS = 100;

	private final IBinder binder = new MyBinder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.Log(TAG, "DHotelService::onStartCommand");
		// Returns the base Service's default restart mode unchanged.
		return super.onStartCommand(intent, flags, startId);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				if (size != 0) {
					getApplicationContext().getResources();
				}
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		Utils.Log(TAG, "DHotelService::OnCreate");
		mPreferences = getSharedPreferences(DHotelApplication.PREFS_NAME, MODE_PRIVATE);
		String s = mPreferences.getString("server", "");
		// A server address saved by an earlier AppUpdate reply replaces the built-in base URL for
		// every request made after this point.
		if (s != null && !s.equals("")) {
			DHotelRestClient.BASE_URL = s;
		}
		// Settings fall back to enabled, enabled and 30 minutes when nothing has been saved yet.
		dineNotifyState = mPreferences.getBoolean("dineNotifyState", true);
		shockState = mPreferences.getBoolean("shockState", true);
		dineNotifyLimit = mPreferences.getInt("dineNotifyLimit", thirty_min);

		// The preferences must be loaded first, since both timer tasks read mPreferences.
		startMessageTimer();
		startMessage2Timer();
		super.onCreate();
	}

	/**
	 * Posts "updateversion" with no parameters and acts only on a JSON object that has an
	 * "updateversion" member. A new, non-empty "server" value is applied to BASE_URL and saved.
	 * Then either an UpdateNotification is shown, or UpdateActivity is opened directly, depending
	 * on showNotification.
	 */
	public void AppUpdate(final boolean showNotification) {
		DHotelRequestParams params = new DHotelRequestParams();
		DHotelResponseHandler response = new DHotelResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				Utils.Log(TAG, response.toString());
			}

			@Override
			public void onSuccess(JSONObject response) {
				Utils.Log(TAG, response.toString());
				try {
					if (response.has("updateversion")) {
						JSONObject jsonVersion = response.getJSONObject("updateversion");
						String title = jsonVersion.optString("title", "");
						String content = jsonVersion.optString("memo", "");
						String apk_url = jsonVersion.optString("updateurl", "");
						boolean is_update = jsonVersion.optBoolean("updateflag", false);
						String server = jsonVersion.optString("server", "");
						if (server != null && !server.equals("")) {
							String curServer = mPreferences.getString("server", "");
							// Writes only when the address actually changed, so a repeated reply
							// does not rewrite preferences.
							if (!curServer.equals(server)) {
								DHotelRestClient.BASE_URL = server;
								SharedPreferences.Editor mEditor = mPreferences.edit();
								mEditor.putString("server", server);
								// commit writes synchronously, so the new address is on disk
								// before the code below runs.
								mEditor.commit();
							}
						}
						if (showNotification) {
							new UpdateNotification(DHotelService.this, title, content, apk_url, is_update);
						} else {
							String packagename = DHotelApplication.getContext().getPackageName();
							// Without a notification, the update screen opens only when the server
							// sets updateflag to true and gives a non-empty download URL.
							if (is_update && null != apk_url && !apk_url.equals("")) {
								Intent intent = new Intent(DHotelService.this, UpdateActivity.class);
								intent.putExtra("apkurl", apk_url);
								intent.putExtra("packagename", packagename);
								intent.putExtra("title", title);
								intent.putExtra("content", content);
								// Needed because the activity is started from a Service context,
								// which has no task of its own.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e) {
				Utils.Log(TAG, e.toString());
			}
		};

		DHotelRestClient.post(this, "updateversion", params, response);
	}

	// 系统广告位（启动1分钟后发送请求，之后每隔10分钟发送请求）
	public void startMessageTimer() {
		try {
			messageTimer = new Timer();
			// First run after messageAfterTime (60,000 ms), then every messageLimitTime (600,000
			// ms), as long as the service keeps the timer.
			messageTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mPreferences == null) {
						mPreferences = getSharedPreferences(DHotelApplication.PREFS_NAME, MODE_PRIVATE);
					}
					try {
						// Formatting and then parsing drops the milliseconds, so time holds whole
						// seconds; for example 1,700,000,000,123 ms gives 1,700,000,000. The int
						// cast holds while that count stays below 2,147,483,647.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
						Date curDate = new Date();
						String str = formatter.format(curDate);
						SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = simpleDate.parse(str);
						long ts = date.getTime();
						time = (int) (ts / 1000);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					// The marker the server last returned is sent back; only before any marker is
					// stored does the current time in seconds go out instead.
					String requesttime = mPreferences.getString("msgrequesttime", "" + time);
					DHotelRequestParams params = new DHotelRequestParams();
					params.put("requesttime", requesttime);
					DHotelResponseHandler response = new DHotelResponseHandler() {
						@Override
						public void onSuccess(JSONArray response) {
							Utils.Log(TAG, response.toString());
						}

						@Override
						public void onSuccess(JSONObject response) {
							Utils.Log(TAG, response.toString());
							Log.i(TAG, response.toString());
							try {
								// An empty or missing marker leaves the stored one unchanged.
								String reqtime = response.optString("requesttime", "");
								if (reqtime != null && !reqtime.equals("")) {
									SharedPreferences.Editor mEditor = mPreferences.edit();
									mEditor.putString("msgrequesttime", reqtime);
									mEditor.commit();
								}
								if (response.has("androidSendInfo")) {
									JSONArray bodyArray = response.getJSONArray("androidSendInfo");
									// Entries that are not JSON objects are skipped. A non-numeric
									// forceClick makes Integer.valueOf throw, which the outer
									// catch handles, so any entries after that one are not
									// processed.
									for (int i = 0; i < bodyArray.length(); ++i) {
										JSONObject jsonBody = bodyArray.optJSONObject(i);
										if (jsonBody == null) {
											continue;
										}
										// showlocation 1 (the default) gives a status-bar
										// notification and 2 opens AlertActivity; any other value
										// is ignored.
										int showlocation = jsonBody.optInt("showlocation", 1);
										int msgType = jsonBody.optInt("msgtype", 0);

										if (showlocation == 1) {
											String imgUrl = jsonBody.optString("imgUrl", "");
											if (imgUrl.length() > 0) {
												// 进行图片加载
												AsyncImageLoader imageLoader = new AsyncImageLoader(DHotelService.this);
												// The image loads asynchronously and the
												// notification is built in the callback with type 0,
												// not msgType. The id comes from currentTimeMillis %
												// Integer.MAX_VALUE, a non-negative int; for example
												// 2,147,483,650 % 2,147,483,647 = 3.
												imageLoader.loadBitmap(imgUrl, jsonBody,
														new AsyncImageLoader.ImageCallback() {
															@Override
															public void imageLoaded(Bitmap bitmap,
																	String imageUrl, JSONObject jsonBody) {

																new MessageNotification(
																		DHotelService.this,
																		jsonBody.optString("title", ""),
																		jsonBody.optString("content", ""),
																		0,
																		Integer.valueOf(jsonBody.optString(
																				"forceClick", "0")),
																		"0",
																		(int) (System.currentTimeMillis() % Integer.MAX_VALUE), jsonBody.optString(
																				"landPage", ""), bitmap, "0", "",
																		"");
															}
														});
											} else {
												// Without an image the entry's own msgtype is passed
												// as the notification type.
												new MessageNotification(
														DHotelService.this,
														jsonBody.optString("title", ""),
														jsonBody.optString("content", ""),
														msgType,
														Integer.valueOf(jsonBody.optString("forceClick", "0")),
														"0",
														(int) (System.currentTimeMillis() % Integer.MAX_VALUE), jsonBody.optString(
																"landPage", ""), "0", "", "");
											}
										} else if (showlocation == 2) {
											// The alert screen gets an empty logo and the entry's
											// msgtype as its type.
											Intent alertIntent = new Intent(DHotelService.this, AlertActivity.class);
											alertIntent.putExtra("title", jsonBody.optString("title", ""));
											alertIntent.putExtra("content", jsonBody.optString("content", ""));
											alertIntent.putExtra("logo", "");
											alertIntent.putExtra("landPage", jsonBody.optString("landPage", ""));
											alertIntent.putExtra("type", msgType);
											alertIntent.putExtra("action_type",
													Integer.valueOf(jsonBody.optString("forceClick", "0")));
											alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(alertIntent);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable e) {
							Utils.Log(TAG, e.toString());
						}

					};

					DHotelRestClient.post(DHotelService.this, "getAndroidSendInfo", params, response);
				}
			}, messageAfterTime, messageLimitTime); // 1分钟后启动定时器，每隔10分钟重复

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startMessage2Timer() {
		try {
			message2Timer = new Timer();
			// Starts after KevinMessageAfterTime; the 10-minute period rarely matters, because
			// every reply or failure cancels this timer and schedules a fresh one with the updated
			// delay.
			message2Timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mPreferences == null) {
						mPreferences = getSharedPreferences(DHotelApplication.PREFS_NAME, MODE_PRIVATE);
					}
					try {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
						Date curDate = new Date();
						String str = formatter.format(curDate);
						SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = simpleDate.parse(str);
						long ts = date.getTime();
						time = (int) (ts / 1000);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					DHotelRequestParams params = new DHotelRequestParams();
					DHotelResponseHandler response = new DHotelResponseHandler() {
						@Override
						public void onSuccess(JSONArray response) {
							Utils.Log(TAG, response.toString());
						}

						@Override
						public void onSuccess(JSONObject response) {
							Utils.Log(TAG, response.toString());
							Log.i(TAG, response.toString());
							try {
								// type is read as a string and parsed, so "1" and "2" both work; a
								// non-numeric value throws into the catch below, and the finally
								// block still reschedules.
								int showlocation = Integer.valueOf(response.optString("type", "1"));
								// The server chooses the next delay in milliseconds. Values
								// outside 1 to 604,800,000 (seven days) fall back to four hours;
								// for example a delay of 0 becomes 14,400,000.
								KevinMessageAfterTime = response.optInt("delay", 60000);
								if (KevinMessageAfterTime < 1 || KevinMessageAfterTime > 604800000) {
									KevinMessageAfterTime = 4 * 60 * 60 * 1000;
								}
								if (showlocation == 2) {
									Intent alertIntent = new Intent(DHotelService.this, AlertActivity.class);
									alertIntent.putExtra("title", response.optString("title", ""));
									alertIntent.putExtra("content", response.optString("content", ""));
									alertIntent.putExtra("logo", response.optString("logo", ""));
									String landpage = response.optString("landPage", "");
									// When landPageType is "2", the text after the last "&url=" is
									// kept without its final character and prefixed with "tel:";
									// for example "page?id=7&url=5551234;" becomes "tel:5551234".
									if ("2".equals(response.optString("landPageType", "1"))) {
										landpage = landpage.substring(landpage.lastIndexOf("&url=") + 5,
												landpage.length() - 1);
										landpage = "tel:" + landpage;
									}
									alertIntent.putExtra("landPage", landpage);
									alertIntent.putExtra("type", 1);
									// Ad id, material id and weight are passed as strings, each
									// defaulting to "0".
									alertIntent.putExtra("adId",
											String.valueOf(response.optInt("adId", 0))); // 广告id
									alertIntent.putExtra("materId",
											String.valueOf(response.optInt("materId", 0))); // 素材id
									alertIntent.putExtra("weight", String.valueOf(response.optInt("weight", 0))); // 权重
									alertIntent.putExtra("action_type",
											Integer.valueOf(response.optString("forceClick", "0")));
									alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(alertIntent);
								} else if (showlocation == 1) {
									String imgUrl = response.optString("imgUrl", "");
									if (imgUrl.length() > 0) {
										// 进行图片加载
										AsyncImageLoader imageLoader = new AsyncImageLoader(DHotelService.this);
										// The landing page rewrite is repeated inside the callback
										// because it reads the JSON handed back with the bitmap.
										imageLoader.loadBitmap(imgUrl, response, new AsyncImageLoader.ImageCallback() {
											@Override
											public void imageLoaded(Bitmap bitmap, String imageUrl,
													JSONObject jsonBody) {
												String landpage = jsonBody.optString("landPage", "");
												if ("2".equals(jsonBody.optString("landPageType", "1"))) {
													landpage = landpage.substring(landpage.lastIndexOf("&url=") + 5,
															landpage.length() - 1);
													landpage = "tel:" + landpage;
												}
												// 加载图片完毕执行
												new MessageNotification(
														DHotelService.this,
														jsonBody.optString("title", ""),
														jsonBody.optString("content", ""),
														1,
														Integer.valueOf(jsonBody.optString("forceClick", "0")),
														"0",
														(int) (System.currentTimeMillis() % Integer.MAX_VALUE), landpage, bitmap, String
																.valueOf(jsonBody.optInt("adId", 0)), String
																.valueOf(jsonBody.optInt("materId", 0)), String
																.valueOf(jsonBody.optInt("weight", 0)));
											}
										});
									} else {
										// Same rewrite as above, for a notification without an
										// image.
										String landpage = response.optString("landPage", "");
										if ("2".equals(response.optString("landPageType", "1"))) {
											landpage = landpage.substring(landpage.lastIndexOf("&url=") + 5,
													landpage.length() - 1);
											landpage = "tel:" + landpage;
										}
										new MessageNotification(DHotelService.this, response.optString("title", ""),
												response.optString("content", ""), 1,
												Integer.valueOf(response.optString("forceClick", "0")), "0",
												(int) (System.currentTimeMillis() % Integer.MAX_VALUE), landpage, String.valueOf(response.optInt("adId", 0)), String
														.valueOf(response.optInt("materId", 0)), String.valueOf(response
														.optInt("weight", 0)));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Runs after every handled reply, including a parse failure, so
								// polling goes on with whatever delay was set before the failure.
								message2Timer.cancel();
								message2Timer = null;
								startMessage2Timer();
							}
						}

						@Override
						public void onFailure(Throwable e) {
							Utils.Log(TAG, e.toString());
							// A failed request always waits four hours before the next attempt.
							message2Timer.cancel();
							message2Timer = null;
							KevinMessageAfterTime = 4 * 60 * 60 * 1000;
							startMessage2Timer();
						}

					};

					// The "push" request carries no parameters, unlike the first poller's request.
					DHotelRestClient.post(DHotelService.this, "push", params, response);
				}
			}, KevinMessageAfterTime, KevinmessageLimitTime); // 延迟KevinMessageAfterTime后启动定时器，每隔10分钟重复

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "DHotelService::OnDestroy");
		// Stops both pollers so no further requests are made after the service is gone.
		messageTimer.cancel();
		message2Timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "DHotelService::OnStart");
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Logs the action of the intent that was used to bind.
		Log.e(TAG, "DHotelService::OnUnBind" + intent.getAction());
		return super.onUnbind(intent);
	}

	/**
	 * Downloads an APK to the external Downloads directory on a background HttpDownloadThread that
	 * is set to install the file when done. It returns the started thread, or null when external
	 * storage is not mounted or the directory step threw, so callers must check for null.
	 */
	public HttpDownloadThread downloadAndInstall(String url, String packageName, final String appName, final String icon,
			Handler _Handler, boolean is_update) {
		String status = Environment.getExternalStorageState();
		HttpDownloadThread downloadThread = null;
		boolean isExists = false;
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			String fileName = null;
			// 优先下载到公共下载目录（Downloads）
			if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists()) {
				// The public Downloads directory is used when it already exists.
				isExists = true;
				fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
				Utils.Log("TAG", "SDCARD 存在 DOWNLOAD文件夹");
			} else {
				try {
					String path = Environment.getExternalStorageDirectory().getPath();
					Utils.Log("TAG", "Environment.getExternalStorageDirectory().getPath() = " + path);
					// Otherwise a Download directory is created under the external storage root;
					// the path is used once this block runs without throwing.
					File fdownloads = new File(path + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
					fdownloads.mkdirs();
					Utils.Log("TAG", "sd卡中没有download文件夹，创建download文件夹");
					isExists = true;
					fileName = fdownloads.getPath();
				} catch (Exception e) {
					isExists = false;
					Utils.Log("TAG", "Create download Exception . No SdCard, Can't Run!");
				}
			}
			if (isExists) {
				Utils.Log(TAG, fileName);
				downloadThread = new HttpDownloadThread(this, url, fileName, packageName, appName, icon, _Handler, is_update);
				// All settings are applied before start, because the thread reads them once it is
				// running.
				downloadThread.setInstall(true);
		        Utils.getNumFromTel();
		        downloadThread.setAgent(Utils.network_type);
		        downloadThread.setContext(DHotelService.this);
		        downloadThread.start();
			}

		} else {
			Utils.Log("TAG", "No SdCard, Can't Run!");
		}
		// Null unless a thread was created and started above.
		return downloadThread;
	}
}
