/*
 * Shows a full-screen account screen for the current user, taken from UserDataManager, with a
 * drop-down account list held in a UserPopup. initView builds the views and click handlers once,
 * then setCurAccountName fills in the name and bind tip and picks which of the bind and
 * reset-password buttons is visible. Choosing a row in the popup calls back onItemClick, which
 * closes the list and refills the screen from whatever user is now current. The play, bind,
 * reset-password and logout buttons each start a request or another activity and then finish this
 * one, and the hardware back key is ignored.
 */
package com.galvanex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvanex.sdk.api.RequestsImpl;
import com.galvanex.sdk.data.model.UserModel;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.manager.UserDataManager;
import com.galvanex.sdk.manager.UserManager;
import com.galvanex.sdk.ui.UserAdapter;
import com.galvanex.sdk.ui.UserPopup;
import com.galvanex.sdk.utils.DataUtil;
import com.galvanex.sdk.utils.ResUtil;

public class GalvaNexAl extends Activity implements
		UserAdapter.IOnItemSelectListener {
	private ImageView arrowDown;
	/**
	 * Tracks whether the account list is open; showAccountList is its only writer, and each tap on
	 * the account row passes it the opposite value.
	 */
	private boolean showList = false;
	private RelativeLayout curAccountNameLayout;
	private UserPopup accountPopWindow;
	private TextView bindAccountTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResUtil.layout("qm_layout_al"));
		initView();
	}

	private void initView() {
		arrowDown = (ImageView) findViewById(ResUtil.id("arrow_down"));
		bindAccountTip = (TextView) findViewById(ResUtil.id("bind_tip_txt"));
		// When mail support is off the support link is hidden outright and gets no click handler.
		if(!SdkManager.getInstance().isSupportMailEnable()){
			findViewById(ResUtil.id("support_txt")).setVisibility(View.GONE);
		}else {
			findViewById(ResUtil.id("support_txt")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataUtil.sendEmail(GalvaNexAl.this);
				}
			});
		}
		findViewById(ResUtil.id("play_button")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request gets this activity and UserManager's shared callback
						// listener, and the screen finishes right after execute without waiting
						// for a result.
						new RequestsImpl.UserQuickLoginRequest(
								GalvaNexAl.this, UserManager.getInstance()
										.getParamCallbackListener()).execute();
						finish();
					}
				});

		curAccountNameLayout = (RelativeLayout) findViewById(ResUtil
				.id("account_layout"));
		curAccountNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountList(!showList);
			}
		});

		// Bind, reset-password and logout each open another screen and finish this one, so coming
		// back builds a new copy of this screen from scratch.
		findViewById(ResUtil.id("bind_button")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent =new Intent(GalvaNexAl.this, GalvaNexCea.class);
						startActivity(intent);
						finish();
					}
				});

		findViewById(ResUtil.id("reset_pwd_button")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent =new Intent(GalvaNexAl.this, GalvaNexCp.class);
						startActivity(intent);
						finish();
					}
				});
		findViewById(ResUtil.id("logout_button")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(GalvaNexAl.this, GalvaNexMv.class);
						startActivity(intent);
						finish();
					}
				});
		((TextView)findViewById(ResUtil.id("logout_button"))).getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG ); //下划线

		// The popup is wired once here, and its item callback goes to onItemClick on this
		// activity.
		UserAdapter accountAdapter = new UserAdapter(this);
		// 创建弹出窗口
		accountPopWindow = new UserPopup(this);
		accountPopWindow.setAccountListAdapter(accountAdapter);
		accountPopWindow.setItemSelectListener(this);
		accountPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		accountPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		accountPopWindow.setBackgroundDrawable(getDrawable(ResUtil.drawable("qm_shape_bg")));
		accountPopWindow.update();
		// Runs last so the views and the popup exist before the user is shown; with no current
		// user it leaves for GalvaNexMv instead.
		setCurAccountName();
	}

	/**
	 * With no current user this moves to GalvaNexMv. A bindStatus of 0 or 1 shows the bind
	 * button. Any other value shows reset-password, and only 2 adds the email on a new line.
	 */
	private void setCurAccountName() {
		UserModel user = UserDataManager.getInstance().getCurUser();
		if(user==null) {
			Intent intent = new Intent(this, GalvaNexMv.class);
			startActivity(intent);
			finish();

		}else {
			int bindStatus = user.getBindStatus();
			// The show name is read through a second getCurUser call rather than from the local
			// user.
			String showName =UserDataManager.getInstance().getCurUser()
					.getShowName();
			if (bindStatus == 0 || bindStatus == 1) {

				findViewById(ResUtil.id("bind_button")).setVisibility(View.VISIBLE);
				findViewById(ResUtil.id("reset_pwd_button")).setVisibility(View.GONE);
				bindAccountTip.setText(ResUtil.string("qm_txt_connect_tip"));
			} else {
				String tipStr =ResUtil.string("qm_txt_already_conect_email");
				if(bindStatus==2) {
					tipStr+="\n"+UserDataManager.getInstance().getCurUser()
							.getEmail();
				}
				bindAccountTip.setText(tipStr);
				findViewById(ResUtil.id("bind_button")).setVisibility(View.GONE);
				findViewById(ResUtil.id("reset_pwd_button")).setVisibility(View.VISIBLE);
			}
			TextView userTxt = (TextView) findViewById(ResUtil.id("user_name"));
			userTxt.setText(showName);
		}
	}

	/**
	 * Sets the arrow icon and row background for the new state; only the open branch shows the
	 * popup, anchored under the account row and shifted up 2 pixels.
	 */
	private void showAccountList(boolean showOrHide) {
		showList = showOrHide;
		if (showList) {
			arrowDown.setImageDrawable(getDrawable(ResUtil.drawable("qm_icon_up")));
			curAccountNameLayout.setBackgroundResource(ResUtil.drawable("qm_shape_bg"));
			accountPopWindow.showAsDropDown(curAccountNameLayout, 0, -2);
		} else {
			arrowDown.setImageDrawable(getDrawable(ResUtil.drawable("qm_icon_down")));
			curAccountNameLayout.setBackgroundResource(ResUtil.drawable("qm_selector_bg"));

		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skipping super for the back key keeps the default handling from closing the screen; all
		// other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onItemClick(int index) {
		showAccountList(false);

		setCurAccountName();
	}
}
