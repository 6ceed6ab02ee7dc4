/*
 * Main screen: it hosts the four tab fragments behind a bottom navigation bar. On creation it
 * restores the saved session, asks the server for settings and for an update, and requests storage
 * permission. The update path runs updateVersion, showPop and downLoadApk, then writeFileApk on a
 * worker thread, which checks the APK's signatures before installApk; mProgressDialog is opened on
 * the main thread and closed through mHandler message 1. A successful session load fills the
 * global User fields and sets the push alias, which is retried through handler after a delay. The
 * clipboard dialog opens on resume, or after the update check, while Constants.isHideDialog is
 * false.
 */
package com.dorratec.unicorn.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.user.LoginActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.ClipDataDialog;
import com.dorratec.unicorn.dialog.ConfirmDialog;
import com.dorratec.unicorn.fragment.CouponFragment;
import com.dorratec.unicorn.fragment.HomeFragment;
import com.dorratec.unicorn.fragment.MineFragment;
import com.dorratec.unicorn.fragment.ShareFragment;
import com.dorratec.unicorn.global.Constants;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.UserInfo;
import com.dorratec.unicorn.tool.BottomNavigationViewHelper;
import com.dorratec.unicorn.tool.ClipUtils;
import com.dorratec.unicorn.tool.SharedPref;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.tool.UpdatePop;
import com.dorratec.unicorn.util.PermissionUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RuntimePermissions
public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

		private static final String TAG = "MainActivity";

		private static final String SELF_UPDATE_CHANNEL = "990483";
		//APK下载存放的地址
		private static final String PATH_DOWNLOADAPK = Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloads/";
		private FragmentTransaction fragmentTransaction;
		private FragmentManager fragmentManager;
		/**
		 * The index order home 0, coupon 1, share 2, mine 3 is what onTabChanged and
		 * onNavigationItemSelected rely on; the same instances are reused on every switch.
		 */
		private Fragment[] fragments;
		/**
		 * Set only by onTabChanged; onKeyDown reads it so that on the mine tab (3) keys other than
		 * back are not passed to the superclass.
		 */
		private int currentTabIndex;
		private Context mContext;
		/**
		 * Built on the main thread in createProgress before the download thread starts; that
		 * thread then updates its progress.
		 */
		private ProgressDialog mProgressDialog;
		/**
		 * Null until GetSession succeeds; setJpushAlia dereferences it and is only reached after
		 * this field has been assigned.
		 */
		private UserInfo userInfo;
		private View mRootView;
		private UpdatePop mUpdatePop;

		/**
		 * Hides BaseActivity's field of the same name: code in this class posts here, while code
		 * in BaseActivity still uses its own. Any message re-runs setJpushAlia.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
						setJpushAlia();
						return false;
				}
		});


		/**
		 * Bound to the main thread's looper because the activity is built there; the download
		 * thread sends message 1 here so the progress dialog is closed on the UI thread.
		 */
		@SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {
								mProgressDialog.setMessage("下载完成");
								mProgressDialog.dismiss();
						}
				}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				mContext = this;
				// The layout must be set before initBottomNavigationView looks up the navigation
				// view; the decor view is kept as the anchor for the update popup.
				setContentView(R.layout.activity_main);
				mRootView = getWindow().getDecorView();
				//底部导航栏
				initBottomNavigationView();
				//加载用户信息
				loadUserInfo();
				loadWeChatConfig();

				// The three server calls are only enqueued here and answer later, in any order.
				updateVersion();

				// Checks the storage permissions, shows showRationale if needed, and runs getMulti
				// once they are granted.
				MainActivityPermissionsDispatcher.getMultiWithPermissionCheck(this);
				// needPermissions holds only the install-packages permission; when it is held, the
				// package name from getAppInfo is logged.
				if (PermissionUtil.checkPermissions(mContext, needPermissions)) {
						Log.d(TAG, "onCreate: " + getAppInfo());
				}

		}

		/**
		 * Returns the package name, or null if a package lookup throws.
		 */
		private String getAppInfo() {
				try {
						String pkName = this.getPackageName();
						String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
						int versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
						return pkName;
				} catch (Exception e) {
				}
				return null;
		}

		static String[] needPermissions = {
						Manifest.permission.REQUEST_INSTALL_PACKAGES};

		/**
		 * Null when the package is not found; updateVersion sends this result as the version
		 * parameter.
		 */
		public static String getVersionName(Context context) {
				PackageManager manager = context.getPackageManager();
				String name = null;
				try {
						name = manager.getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
				}
				return name;
		}


		/**
		 * 判断更新
		 */
		private void updateVersion() {

				String versionName = getVersionName(mContext);
				ParameterFactory factory = new ParameterFactory("GetVersionUrl");
				factory.putParam("version", versionName);
				factory.putParam("brand", "android");
				Log.d(TAG, "updateVersion: " + factory.getParamMap());
				// Retrofit delivers this callback on the main thread, so the popup and dialog can
				// be shown directly; network failures are ignored.
				Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
						@Override
						public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
								// A null body or a missing key throws inside the try and skips
								// every later step, including the clipboard check.
								ResultJson resultJson = response.body();
								try {
										Log.d(TAG, "升级提示: " + resultJson.toJsonString(resultJson));
										if (resultJson.isSuccess()) {
												JSONObject object = new JSONObject(resultJson.getDataJson());
												String url = object.getString("url");
												String describe = object.getString("describe");
												int isupdate = object.getInt("isupdate");
												String version = object.getString("version");
												boolean isNewest = object.getBoolean("isNewest");
												// The two checks are independent: with isNewest true
												// and an empty url, both the popup and the clipboard
												// dialog can appear.
												if (isNewest) {
														showPop(url, describe, isupdate, version);
												}
												// Only an empty url clears Constants.isHideDialog,
												// which also lets later resumes run the clipboard
												// check.
												if (TextUtils.isEmpty(url)) {
														Constants.isHideDialog = false;
														initClipData();
												}
										} else {
												ToastUtils.showCenter(resultJson.getMsg());
										}
								} catch (Exception e) {
										e.printStackTrace();
								}

						}

						@Override
						public void onFailure(Call<ResultJson> call, Throwable t) {
						}
				});

		}

		private void showPop(final String url, String describe, int updateType, String version) {
				// A new popup anchored on the decor view is made on every call; tapping update
				// hides it and starts the download from the url captured here.
				mUpdatePop = new UpdatePop(mContext, mRootView);
				mUpdatePop.init();
				Log.d(TAG, "showPop: ");
				mUpdatePop.setContent(version, describe);
				mUpdatePop.setUpdateClickListener(new UpdatePop.OnUpdateClickListener() {
						@Override
						public void onUpdateClick() {
								mUpdatePop.hide();
								downLoadApk(url);
						}
				});
				// isupdate 1 calls hideBtn before the popup is shown; other values leave the
				// popup's buttons as they are.
				if (updateType == 1) {
						mUpdatePop.hideBtn();
				}
				mUpdatePop.show();

		}

		private void downLoadApk(final String url) {
				Api.getApiService().updateVersion(url).enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
								// An error status shows a toast and nothing is written; no
								// progress dialog has been opened at this point.
								if (!response.isSuccessful()) {
										ToastUtils.showCenter("网络异常，请重试");
										return;
								}
								// The dialog is created here on the main thread before the worker
								// starts, since writeFileApk calls setProgress on it; the body is
								// read on a new thread because reading the network stream on the
								// main thread is not allowed on Android.
								createProgress(mContext);
								new Thread() {
										@Override
										public void run() {
												super.run();
												writeFileApk(response, url);

										}
								}.start();
						}

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {

						}
				});
		}

		private void writeFileApk(Response<ResponseBody> response, String url) {
				File downloadDir = new File(PATH_DOWNLOADAPK);
				if (!downloadDir.exists()) {
						downloadDir.mkdirs();
				}
				long sum = 0;
				// The file name is the text after the last slash, e.g. .../files/app.apk gives
				// app.apk; a url with no slash gives lastIndexOf -1, so the whole url is used.
				String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
				File apkFile = new File(PATH_DOWNLOADAPK, fileName);


				InputStream is = response.body().byteStream();

				// contentLength is -1 when the server sends no length; the loop then fixes total
				// to the bytes read once the stream ends.
				long total = response.body().contentLength();
				boolean done = false;
				OutputStream os = null;
				try {
						os = new FileOutputStream(apkFile);
						int len;
						byte[] buffer = new byte[1024];
						try {
								// Trace with total 2048 and 1024-byte reads: progress goes to 50,
								// then 100, which sets done, closes the dialog and checks the
								// file; the next read returns -1 and breaks. A stream that ends
								// before total leaves progress below 100 and done false.
								while (true) {
										// 读取写入
										len = is.read(buffer);
										if (len != -1) {
												os.write(buffer, 0, len);
										} else if (total <= 0 && sum > 0) {
												// Without a content length the download is whole
												// when the stream ends: this last turn makes 100.
												total = sum;
												len = 0;
										} else {
												break;
										}

										sum += len;
										// Multiplying as long before dividing avoids int overflow
										// and truncates, so 1023 of 2048 bytes shows 49.
										int progress = total > 0 ? (int) (sum * 100 / total) : 0;
										mProgressDialog.setProgress(progress);
										if (progress == 100) {
												done = true;
												Message message = new Message();
												message.what = 1;
												mHandler.sendMessage(message);
												// The file is installed only when its package name
												// and signature set match the running app; otherwise
												// it is deleted and the mismatch is only logged.
												if (hasSameSignature(apkFile)) {
														installApk(apkFile);
												} else {
														Log.d(TAG, "writeFileApk: apk signature mismatch");
														apkFile.delete();
												}
										}
								}
						} catch (IOException e) {
								e.printStackTrace();
								Log.d(TAG, "writeFileApk: " + e.getMessage());
						}
				} catch (FileNotFoundException e) {
						e.printStackTrace();
						Log.d(TAG, "writeFileApk: " + e.getMessage());
				}
				// A download that failed or ended short closes the dialog and leaves no part behind.
				if (!done) {
						mHandler.sendEmptyMessage(1);
						apkFile.delete();
				}
		}

		private boolean hasSameSignature(File apkFile) {
				PackageManager pm = getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
				// An unreadable archive, one without signatures, or one for a different package
				// fails before the installed app is queried.
				if (archive == null || archive.signatures == null || archive.signatures.length == 0
								|| !getPackageName().equals(archive.packageName)) {
						return false;
				}
				try {
						PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
						if (installed.signatures == null || installed.signatures.length == 0) {
								return false;
						}
						// Comparing sets ignores order and duplicates, so installed {A} and
						// downloaded {A, B} do not match, while {A, B} and {B, A} do.
						Set<Signature> own = new HashSet<Signature>(Arrays.asList(installed.signatures));
						Set<Signature> downloaded = new HashSet<Signature>(Arrays.asList(archive.signatures));
						return own.equals(downloaded);
				} catch (PackageManager.NameNotFoundException e) {
						return false;
				}
		}

		/**
		 * 安装APK
		 */
		private void installApk(File file) {

				Intent intent = new Intent();
				Uri uri;
				if (Build.VERSION.SDK_INT >= 24) {
						//参数1 上下文, 参数2 在AndroidManifest中的android:authorities值, 参数3  共享的文件
						uri = FileProvider.getUriForFile(mContext, "com.dorratec.unicorn.fileProvider", file);
						//对目标应用临时授权该Uri所代表的文件
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
						uri = Uri.fromFile(file);
				}


				// The installer is started as a new task with the package-archive MIME type, so
				// the system package installer handles the file.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");

				mContext.startActivity(intent);
		}


		private void createProgress(Context context) {
				mProgressDialog = new ProgressDialog(context);
				// A maximum of 100 matches the percent that writeFileApk computes.
				mProgressDialog.setMax(100);
				// The user cannot dismiss the dialog. Only mHandler message 1 closes it, when the
				// download is done or has failed.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage("正在下载...");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.show();
		}

		/**
		 * 申请存储权限前向用户说明原因
		 *
		 * @param request 请求获取权限
		 */
		@OnShowRationale({
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
		})
		void showRationale(final PermissionRequest request) {
				// proceed continues the pending storage request and cancel abandons it, in which
				// case getMulti does not run.
				new AlertDialog.Builder(this)
								.setMessage("使用此App需要WRITE_EXTERNAL_STORAGE权限，下一步将继续请求权限")
								.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
												request.proceed();
										}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
												request.cancel();
										}
								})
								.show();
		}

		/**
		 * GetPermission权限申请
		 */
		@RequiresApi(api = Build.VERSION_CODES.M)
		@NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE})
		void getMulti() {

		}


		/**
		 * 底部导航
		 */
		private void initBottomNavigationView() {
				BottomNavigationView navigation = findViewById(R.id.navigation);
				// A null icon tint list shows the icons in their own colours; the listener is set
				// before initTab adds the first fragments.
				BottomNavigationViewHelper.disableShiftMode(navigation);
				navigation.setItemIconTintList(null);
				navigation.setOnNavigationItemSelectedListener(this);
				initTab();
		}

		/**
		 * 选中home tab
		 *
		 * @param id tab下标，0为首页
		 */
		public void setBottomNavSelectIndex(int id) {
				BottomNavigationView navigation = findViewById(R.id.navigation);
				// Only index 0 is handled; any other value leaves the selection unchanged.
				if (id == 0) {
						navigation.setSelectedItemId(R.id.navigation_home);
				}
		}


		/**
		 * 加载用户信息
		 */
		private void loadUserInfo() {
				// An empty token skips the request and leaves User untouched; a stored token marks
				// the user logged in before the server has answered.
				String token = SharedPref.get("token", "");
				if (!TextUtils.isEmpty(token)) {
						User.session = token;
						User.isLogin = true;
						ParameterFactory factory = new ParameterFactory(User.session, "GetSession");

						Api.getApiService().doPost(factory.getParamMap()).enqueue(new Callback<ResultJson>() {

								@Override
								public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
										try {
												if (!response.isSuccessful()) {
														ToastUtils.showCenter("网络异常，请重试");
														return;
												}
												ResultJson result = response.body();
												if (result.isSuccess()) {
														// The same data is turned into JSON twice: once for
														// the userInfo field read by setJpushAlia and once
														// to fill the global User fields.
														userInfo = UserInfo.objectFromData(new Gson().toJson(result.getD()));
														handlerUserInfoData(new Gson().toJson(result.getD()));
														setJpushAlia();
												}
										} catch (Exception e) {
												// Any exception, such as one from a null body, ends
												// with the same toast as a network error.
												ToastUtils.showCenter("网络异常，请重试");
												e.printStackTrace();
										}

								}

								@Override
								public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
										ToastUtils.showCenter("网络异常");
								}
						});
				}
		}

		private void handlerUserInfoData(String data) {
				// "".equals(null) is false, so a null string passes the first test and is stopped
				// by the second; empty or null data leaves User unchanged.
				if (!"".equals(data) && data != null) {
						UserInfo returnUserInfo = UserInfo.objectFromData(data);
						User.isLogin = true;
						User.isSetPayPwd = returnUserInfo.isPayPassword();
						User.nickName = returnUserInfo.getNick();
						// Sex 0 maps to 女 and every other value maps to 男.
						User.sex = returnUserInfo.getSex() == 0 ? "女" : "男";
						User.experience = returnUserInfo.getExperience();
						User.amount = returnUserInfo.getAmount();
						User.account = returnUserInfo.getAccount();
						User.inviteCode = returnUserInfo.getInvitation();
						User.uid = returnUserInfo.getNumber();
						User.phone = returnUserInfo.getPhone();
						User.isAliBaiChuan = returnUserInfo.isAliBaiChuan();
				}
		}

		/**
		 * 极光别名
		 */
		private void setJpushAlia() {
				// The alias is set only for a non-empty account that differs from the one saved as
				// jpush_alia after the last success; the account is also its only tag.
				if(userInfo.getAccount()!=null && !"".equals(userInfo.getAccount()) && !userInfo.getAccount().equals(SharedPref.get("jpush_alia", ""))){
						Set<String> set = new HashSet<String>();
						set.add(userInfo.getAccount());
						JPushInterface.setAliasAndTags(getBaseContext(), userInfo.getAccount(), set, mAliasCallback);
				}
		}
		/**
		 * 设置别名
		 */
		private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
						String logs ;
						// Code 0 saves the account so later calls skip it; 6002 posts an empty
						// message to handler after 60000 ms, which calls setJpushAlia again; other
						// codes are only logged.
						switch (code) {
								case 0:
										logs = "极光推送别名设置成功";
										SharedPref.put("jpush_alia",userInfo.getAccount());
										break;
								case 6002:
										logs = "极光推送别名设置失败，60秒后重试";
										handler.sendMessageDelayed(handler.obtainMessage(),60000);
										break;
								default:
										logs = "极光推送设置失败" + code;
						}
						Log.e(TAG, logs);
				}
		};
		/**
		 * 监测剪切板
		 */
		private void initClipData() {
				if (!ClipUtils.isClipStatus(getBaseContext())) {
						return;
				}
				openSearchClipDialog();
		}

		private void openSearchClipDialog() {
				// A new dialog holding ClipUtils' clip data is shown each time this runs, so every
				// qualifying resume shows it again.
				ClipDataDialog dialog = new ClipDataDialog();
				dialog.setClipData(ClipUtils.getClipData(getBaseContext()));
				dialog.show(getFragmentManager(), "MainActivity");
		}


		@Override
		protected void onResume() {
				// super records the analytics resume and installs the level-dialog listener; the
				// clipboard check then runs only while Constants.isHideDialog is false.
				super.onResume();

				Log.d(TAG, "升级提示: " + Constants.isHideDialog);
				if (!Constants.isHideDialog) {
						initClipData();
				}
		}

		@Override
		protected void onDestroy() {
				// super unregisters this screen from EventBus.
				super.onDestroy();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back always opens the exit dialog and is consumed; on the mine tab (3) other
				// keys return false without reaching the superclass, and on other tabs they go to
				// it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
						showExitDialog();
						return true;
				} else if (currentTabIndex == 3) {
						// 「我的」页不交给父类处理
				} else {
						return super.onKeyDown(keyCode, event);
				}
				return false;
		}


		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				switch (item.getItemId()) {
						case R.id.navigation_home:
								onTabChanged(0);
								return true;
						case R.id.navigation_coupon:
								onTabChanged(1);
								return true;
						case R.id.navigation_share:
								// Share needs a login: returning false leaves the selected item
								// unchanged while LoginActivity opens; returning true marks the
								// tapped item as selected.
								if (!User.isLogin) {
										startActivity(new Intent(this, LoginActivity.class));
										return false;
								} else {
										onTabChanged(2);
										return true;
								}
						case R.id.navigation_mine:
								onTabChanged(3);
								return true;

				}
				return false;
		}

		private void initTab() {

				HomeFragment home = HomeFragment.newInstance();
				CouponFragment coupon = CouponFragment.newInstance();
				ShareFragment share = ShareFragment.newInstance();
				MineFragment mine = MineFragment.newInstance();

				fragments = new Fragment[]{home, coupon, share, mine};
				if (fragmentManager == null) {
						fragmentManager = getFragmentManager();
				}
				// The commit is applied asynchronously on the main thread; home ends up visible,
				// with mine added beside it.
				fragmentTransaction = fragmentManager.beginTransaction();
				// The mine tab starts hidden: its receiver records goods visits before it is shown.
				fragmentTransaction.add(R.id.fragment_container, mine).hide(mine);
				fragmentTransaction.add(R.id.fragment_container, home);
				fragmentTransaction.commit();
		}

		public void onTabChanged(int index) {
				if (fragmentManager == null) {
						fragmentManager = getFragmentManager();
				}
				fragmentTransaction = fragmentManager.beginTransaction();
				// replace removes every fragment in the container, the hidden mine one included,
				// and adds the chosen one; index must be 0 to 3 or the array lookup throws.
				fragmentTransaction.replace(R.id.fragment_container, fragments[index]);
				fragmentTransaction.addToBackStack(null);
				// show clears the hide applied to mine in initTab when mine is the target.
				fragmentTransaction.show(fragments[index]);
				fragmentTransaction.commit();
				currentTabIndex = index;
		}

		/**
		 * 退出app
		 */
		private void showExitDialog() {
				// Confirming calls exitApp, which finishes only this activity.
				ConfirmDialog confirmDialog = ConfirmDialog.newInstance("提示", "您确定要退出吗？", "退出");
				confirmDialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
						@Override
						public void OnConfirm() {
								exitApp();
						}
				});
				confirmDialog.show(getFragmentManager(), "ConfirmDialog");
		}

		private void exitApp() {
				finish();
		}


		private void initBootPager() {

		}

		private void loadWeChatConfig() {
				// Sends GetSystemSet with source yfa and type 2; network failures are ignored and
				// exceptions while reading the response are swallowed, so nothing visible follows.
				ParameterFactory factory = new ParameterFactory("GetSystemSet");
				factory.putParam("source", "yfa");
				factory.putParam("type", 2);
				Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
						@Override
						public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
								try {
										if (response.isSuccessful()) {
												ResultJson resultJson = response.body();
												if (resultJson != null && resultJson.isSuccess()) {
														resultJson.isH();
												}
										}
								} catch (Exception e) {

								}

						}

						@Override
						public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {

						}
				});
		}

		/**
		 * 请求权限后回调的方法
		 * param requestCode  是我们自己定义的权限请求码
		 * param grantResults 是接受用户操作的结果，
		 * 每一个权限都会有一个对应的对象。如果值为 PackageManager.PERMISSION_GRANTED则表示用户同意授权，否则表示拒绝
		 */
		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				// Passes the result to the permissions dispatcher, which runs getMulti when both
				// storage permissions were granted.
				MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
		}
}
