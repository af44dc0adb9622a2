/*
 * Entry screen of the account flow, offering login, sign-up and one-tap quick registration. Login
 * and sign-up open GalvaNexLi and GalvaNexSu and finish this activity. Quick start sends a
 * registration request with no arguments, its outcome going to UserManager's shared listener while
 * this screen stays open. A back arrow toward GalvaNexAl exists only while UserDataManager holds a
 * current uid, the support link follows SdkManager's mail flag, and the hardware back key is
 * swallowed.
 */
package com.galvanex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galvanex.sdk.api.RequestsImpl;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.manager.UserDataManager;
import com.galvanex.sdk.manager.UserManager;
import com.galvanex.sdk.utils.DataUtil;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.sdk.utils.StringUtil;

public class GalvaNexMv extends Activity {

  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtil.layout("qm_layout_main"));
		initView();
    }
    
    private void initView(){
		
		// Visibility is set in both branches, so the layout's default for back_img never decides
		// it; with an empty uid the arrow is hidden and gets no listener.
		if(!StringUtil.isEmpty(UserDataManager.getInstance().getCurUid())){
			findViewById(ResUtil.id("back_img")).setVisibility(View.VISIBLE);
			findViewById(ResUtil.id("back_img")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GalvaNexMv.this,GalvaNexAl.class);
					startActivity(intent);
					finish();
				}
			});
		}else{
			findViewById(ResUtil.id("back_img")).setVisibility(View.GONE);
		}
		findViewById(ResUtil.id("login_button")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GalvaNexMv.this,GalvaNexLi.class);
				startActivity(intent);
				finish();
			}
		});
		
		findViewById(ResUtil.id("signup_button")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GalvaNexMv.this,GalvaNexSu.class);
				startActivity(intent);
				finish();
			}
		});
		
		findViewById(ResUtil.id("quickstart_button")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other buttons this does not finish, so the screen remains while the
				// request runs.
				new RequestsImpl.UserQuickRegisterRequest(GalvaNexMv.this, UserManager.getInstance().getParamCallbackListener())
						.execute();
			}
		});
		if(!SdkManager.getInstance().isSupportMailEnable()){
			findViewById(ResUtil.id("support_txt")).setVisibility(View.GONE);
		}else{
			findViewById(ResUtil.id("support_txt")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DataUtil.sendEmail(GalvaNexMv.this);
				}
			});
		}
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates; every screen opened here uses startActivity, so no result comes back to
		// handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//Disable the return key
			return false;
		} else {
				// Keys other than back keep the default handling.
				return super.onKeyDown(keyCode, event);
		}
	}
}
