/*
 * Base screen for the app: it stays registered with EventBus from onCreate to onDestroy and calls
 * StatusBarCompat on creation. A GoBackHomeEvent finishes every screen built on it except
 * MainActivity, which instead switches to the home tab through the handler. On each resume it
 * records an analytics session and gives CallbackManager a listener. That listener parses
 * level-upgrade JSON into the type, grade and title fields and posts message 1, so the dialog is
 * built on the handler's thread from those fields.
 */
package com.dorratec.unicorn.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorratec.unicorn.dialog.JPushMemberLeverDialog;
import com.dorratec.unicorn.listener.CallbackManager;
import com.dorratec.unicorn.model.event.GoBackHomeEvent;
import com.dorratec.unicorn.tool.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

		private static final String TAG = "BaseActivity";
		private String type;
		private String grade;
		private String title;

		/**
		 * Created in a field initializer with no Looper argument, so it uses the looper of the
		 * thread that builds the activity. Case 2 casts to MainActivity; it is only sent from the
		 * MainActivity branch of backToMainActivity.
		 */
		Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
						switch (msg.what) {
								case 1://会员升级弹窗
										JPushMemberLeverDialog jpushLeverDialog = new JPushMemberLeverDialog();
										jpushLeverDialog.setTitle(grade, title);
										jpushLeverDialog.setImg(type);
										jpushLeverDialog.show(getFragmentManager(), "BaseActivity");
										break;
								case 2:
										((MainActivity) BaseActivity.this).onTabChanged(0);
										((MainActivity) BaseActivity.this).setBottomNavSelectIndex(0);
										break;
						}
						return false;
				}
		});


		private CallbackManager manager;

		@Subscribe
		public void backToMainActivity(GoBackHomeEvent event) {
				// Other screens close themselves; the main screen waits 100 ms, then switches to
				// the home tab and selects it in the bottom navigation.
				if (!(this instanceof MainActivity)) {
						finish();
				} else {
						handler.sendEmptyMessageDelayed(2, 100);
				}

		}

		@Override
		protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				EventBus.getDefault().register(this);
				StatusBarCompat.setStatusBarColorByActivity(BaseActivity.this, true);
		}

		private void initDialogListener() {
				if (manager == null) {
						manager = CallbackManager.getInstance();
				}
				manager.setLevelDialogListener(new CallbackManager.OnLevelDialogListener() {
						@Override
						public void onShow(String data) {
								Log.d(TAG, "initDialog: "+data);
								// If the JSON is bad or lacks a key, the fields keep their earlier
								// values (null before the first push) and message 1 is still sent,
								// so the dialog shows with them.
								try {
										JSONObject jsonObject = new JSONObject(data);
										type = jsonObject.getString("type");
										grade = jsonObject.getString("grade");
										title = jsonObject.getString("title");
								} catch (JSONException e) {
										e.printStackTrace();
								}
								Message message = handler.obtainMessage();
								message.what = 1;
								handler.sendMessage(message);
						}
				});

		}

		protected void onResume() {
				super.onResume();
				MobclickAgent.onResume(this);
				// The screen in front shows the level dialog.
				initDialogListener();
		}

		protected void onPause() {
				super.onPause();
				MobclickAgent.onPause(this);
		}


		@Override
		protected void onDestroy() {
				EventBus.getDefault().unregister(this);
				super.onDestroy();

		}

		private void setStatusBarColor() {
				// On Lollipop and later the translucent flag is cleared, the layout is extended
				// behind a transparent status bar, and the flag is set again; above API 23
				// setSystemUiVisibility replaces the earlier layout flags with the
				// light-status-bar flag alone.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Window window = getWindow();
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.setStatusBarColor(Color.TRANSPARENT);
						window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				}
				if (Build.VERSION.SDK_INT > 23) {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
		}
}
