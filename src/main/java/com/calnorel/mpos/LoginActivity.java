/*
 * Login screen. A login tap hides the keyboard, checks the network, then looks up the shop on a
 * background thread and posts the result back to the UI thread. If a shop is found, it is stored
 * in GlobalState, and processLogin validates the fields and starts AuthenticationAsyncTask.
 * onAuthenticate accepts the user only when their shop code matches that shop; it then returns the
 * username with result code 1001 and finishes. On each resume a background version check may show
 * a blocking update dialog.
 */
package com.calnorel.mpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.mpos.data.AppVersion;
import com.calnorel.mpos.data.AppVersionRepository;
import com.calnorel.mpos.data.ShopRepository;
import com.calnorel.mpos.lib.Authentication;
import com.calnorel.mpos.lib.AuthenticationAsyncTask;
import com.calnorel.mpos.lib.Common;
import com.calnorel.mpos2.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginActivity extends Activity implements
		AuthenticationAsyncTask.AuthenticationInterface

{
	EditText mEditUserName, mEditPassword;
	Button btnLogin;
	TextView tvLoginStatus;
	TextView allRightTextView;
	TextView tvLoginTips;
	TextView versionTextView;

	String currentVersionName;
	ImageView imgProcessIcon;
	Animation aniImageRotation;

	ShopRepository.Shop shop;
	AppVersion appVersion;
	/**
	 * True while the update dialog is up, so later resumes do not start another check; it is set
	 * back to false when OK is pressed.
	 */
	Boolean isShowDialogUpdateVersion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		allRightTextView = (TextView) findViewById(R.id.activity_login_tv_all_rights);

		mEditUserName = (EditText) findViewById(R.id.activity_login_et_username);
		mEditPassword = (EditText) findViewById(R.id.activity_login_et_password);
		versionTextView = (TextView) findViewById(R.id.activity_login_tv_version);
		try {
			String versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			if (!versionName.equals("")) {
				if ("http://203.0.113.38:8878".compareTo("http://203.0.113.38") == 0) {
					versionTextView.setText("Version " + versionName + " Beta");
				} else {
					versionTextView.setText("Version " + versionName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnLogin = (Button) findViewById(R.id.activity_login_btn_login);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.hideSoftKeyboard(LoginActivity.this);
				// Without a connection the shop lookup and login are never started; a centred
				// toast explains why.
				if (!Common.isNetWorkAvailable(LoginActivity.this)) {
					Toast t = Toast.makeText(
							LoginActivity.this,
							getResources().getString(
									R.string.please_check_connect_network),
							Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					// get shop info first
					final Handler handler = new Handler();

					// The handler above was created on the UI thread, so this runnable runs there
					// and may show toasts and start login.
					final Runnable showShopInfoRunable = new Runnable() {
						@Override
						public void run() {
							if (shop != null) {
								// The shop goes into GlobalState for other screens; onAuthenticate
								// later compares the user's shop code with this same object.
								GlobalState gs = (GlobalState) getApplicationContext();
								gs.setShop(shop);
								LoginActivity.this.processLogin();
							} else {
								Toast t = Toast.makeText(LoginActivity.this,
										"Vui lòng kết nối wifi shop",
										Toast.LENGTH_SHORT);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();
							}
						}
					};

					// Shop lookup runs off the UI thread. If it throws, shop is cleared, so a shop
					// from an earlier tap is not used.
					Thread t = new Thread(new Runnable() {
						public void run() {

							try {

								shop = ShopRepository.getShopInfo();
							} catch (IllegalStateException e1) {
								e1.printStackTrace();
								shop = null;
							} catch (IOException e1) {
								e1.printStackTrace();
								shop = null;
							} catch (JSONException e1) {
								e1.printStackTrace();
								shop = null;
							}

							// Posted after success and failure alike, so a failed lookup still
							// ends in the shop-missing toast.
							handler.post(showShopInfoRunable);
						}
					});
					t.start();
				}
			}
		});

		// The rotating icon is the busy indicator; showLoginStatus controls whether it shows.
		aniImageRotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		imgProcessIcon = (ImageView) findViewById(R.id.activity_login_img_processing);
		imgProcessIcon.setAnimation(aniImageRotation);
		
		tvLoginStatus = (TextView) findViewById(R.id.activity_login_tv_status);
		tvLoginTips = (TextView) findViewById(R.id.activity_login_tv_tips);
		tvLoginTips.setClickable(true);
		tvLoginTips.setMovementMethod(LinkMovementMethod.getInstance());
		String text = "<a href='http://inside.example'>" +  getString(R.string.activity_login_forgot_pass) + "</a>"; 
		tvLoginTips.setText( Html.fromHtml(text));
		
		// Starts with the status area hidden.
		showLoginStatus(0, null);
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Read here for updateVersion, which compares it with the server version.
			currentVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(!isShowDialogUpdateVersion)
			updateVersion();
		
		getActionBar().hide();
	}

	/**
	 * Fetches the latest version on a background thread and compares it with the installed one on
	 * the UI thread. If the fetch throws, nothing is posted and no dialog appears.
	 */
	public void updateVersion() {
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (appVersion != null) {
					int versionOnServer = 0;
					int versionOnClient = 0;
					try {
						// The versions are compared part by part up to the first part that differs; a
						// missing part counts as 0. For example, 1.10.0 counts as newer than 1.9.9,
						// and 2.0 as newer than 1.9.9.
						String[] server = appVersion.getVersion().trim().split("\\.");
						String[] client = currentVersionName.trim().split("\\.");
						for (int i = 0; i < Math.max(server.length, client.length) && versionOnServer == versionOnClient; i++) {
							versionOnServer = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
							versionOnClient = i < client.length ? Integer.parseInt(client[i].trim()) : 0;
						}
					} catch (NumberFormatException e) {
						Log.d("updateVersion", String.valueOf(e.getMessage()));
						// A part that is not a number leaves both values at 0, so no update dialog
						// is shown.
						versionOnClient = 0;
						versionOnServer = 0;
					}

					if (versionOnServer > versionOnClient) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
						dialog.setTitle("Cập nhật ứng dụng mPOS");
						dialog.setMessage("Vui lòng cập nhật phiên bản mới cho ứng dụng mPOS");
						// The dialog cannot be dismissed except with OK, which opens the store
						// page.
						dialog.setCancelable(false);
						dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cleared so that, after returning from the store page, the next
								// resume checks again.
								isShowDialogUpdateVersion = false;
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.getGooglePlayURL()));
								startActivity(intent);
							}
						});
						dialog.create();
						dialog.show();
						isShowDialogUpdateVersion = true;
					}
				}
			}
		};

		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					appVersion = AppVersionRepository.getLastestAppVersion("1");
					handler.post(runnable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Shows the address of the shop stored in GlobalState, or a placeholder when none is stored
	 * yet.
	 */
	public void showShopInfo() {
		GlobalState gs = (GlobalState) getApplicationContext();
		ShopRepository.Shop shopInfo = gs.getShop();
		if (shopInfo != null) {
			allRightTextView.setText(shopInfo.getAddress());
		} else {
			allRightTextView.setText("#unknown address");
		}
	}
	
	// statusCode: 0 = hidden, 1 = processing, 2 = error
	private void showLoginStatus(int statusCode, String message){
		LinearLayout.LayoutParams tvParams;
		switch (statusCode) {
		case 0:
			// Alpha 0 hides the icon but keeps its space in the layout, unlike case 2, which uses
			// GONE.
			imgProcessIcon.setAlpha(0f);
			tvLoginStatus.setText("");
			break;
		case 1:
			imgProcessIcon.setAlpha(1f);
			imgProcessIcon.setVisibility(View.VISIBLE);
			tvLoginStatus.setText(message);
			tvLoginStatus.setTextColor(getResources().getColor(R.color.fpt_logo_orange));
			tvParams = (LinearLayout.LayoutParams) tvLoginStatus.getLayoutParams();
		    // The margins are in pixels and separate the text from the spinning icon; error mode
		    // resets them to 0 because the icon is gone.
		    tvParams.setMargins(16,0,0,0);
			
			break;
		case 2:
			// The error state removes the icon from the layout, so the message starts at the left
			// edge.
			imgProcessIcon.setVisibility(View.GONE);
			imgProcessIcon.setAlpha(0f);
			tvLoginStatus.setText(message);
			tvLoginStatus.setTextColor(getResources().getColor(R.color.red));
			
			tvParams = (LinearLayout.LayoutParams) tvLoginStatus.getLayoutParams();
		    tvParams.setMargins(0,0,0,0);
			break;
		}
	}

	// login
	protected void processLogin() {
		// The username is trimmed but the password is taken as typed, so spaces in it count.
		String username = mEditUserName.getText().toString().trim();
		String password = mEditPassword.getText().toString();
		// An empty username is checked first, so with both fields empty only the username error
		// shows.
		if (username.compareTo("") == 0) {
			showLoginStatus(2, getString(R.string.username_required));
			mEditUserName.requestFocus();
		} else if (password.compareTo("") == 0) {
			showLoginStatus(2, getString(R.string.password_required));
			mEditPassword.requestFocus();
		} else {
			showLoginStatus(1, getString(R.string.login_on_processing));
			
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				params.put("password", password);
				AuthenticationAsyncTask loginTask = new AuthenticationAsyncTask(this);
				// Runs on the shared thread pool rather than the serial default executor; the
				// result comes back through onAuthenticate.
				loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("login", e.getMessage() == null ? "" : e.getMessage());
			}
		}
	}

	@Override
	public void onAuthenticate(Authentication.UserInfo result, Exception exception) {
		if (result != null) { // authen success
			// A user without a shop code, or with a different one from the shop looked up at tap
			// time, is logged out again and shown an error.
			if(result.getShopCode() == null) {
				showLoginStatus(2, "Bạn không thuộc khối shop");
				Authentication.logout(this);
			}	else if(result.getShopCode().compareTo(shop.getShopCode()) != 0) {
				showLoginStatus(2, "Bạn không thuộc shop " + shop.getShopName());
				Authentication.logout(this);
			} else {
				showLoginStatus(0, null);
				Intent data = new Intent();
				data.putExtra("Username", result.getUserName());
				data.putExtra("Password", "gia_tri_password");
				// Code 1001 with the username extra is what the starting activity receives; finish
				// returns to it.
				setResult(1001, data);
				finish();
			}
		} else {
			// Failures map to messages by exception type: network-style errors, parse errors, and
			// anything else, including a null exception, which is reported as an invalid account.
			if (exception instanceof IllegalStateException || exception instanceof IOException) {
				showLoginStatus(2, getString(R.string.error_network_connection));
			} else if (exception instanceof JSONException) {
				showLoginStatus(2, getString(R.string.error_data_parsing));
			} else {
				String message = getString(R.string.login_invalid_account);
				showLoginStatus(2, message);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back does not leave directly: it asks for confirmation, and Yes moves the whole task to
		// the background instead of finishing. Returning false skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
			dialog.setTitle(getResources().getString(R.string.exit_application));
			dialog.setMessage(getResources().getString(R.string.exit_application_confirm));
			dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					moveTaskToBack(true);
				}

			});
			dialog.create();
			dialog.show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		// HIDE SOFT KEY BOARD
		UIHelper.hideSoftKeyboard(this);
		
	} 
}
