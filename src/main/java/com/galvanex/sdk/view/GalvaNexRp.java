/*
 * Reset-password screen, opened with the account email and a reset token in the intent extras
 * "mail" and "refreshtoken". The user enters a new password twice. After local checks, the email,
 * token and new password go to a reset request whose outcome reaches UserManager's shared
 * listener. The back arrow returns to GalvaNexFp and finishes this activity, the support link
 * follows SdkManager's mail flag, and the hardware back key is swallowed.
 */
package com.galvanex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvanex.sdk.api.RequestsImpl;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.manager.UserManager;
import com.galvanex.sdk.ui.toast.ToastUtils;
import com.galvanex.sdk.utils.DataUtil;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.sdk.utils.StringUtil;

public class GalvaNexRp extends Activity {

	private TextView upnewpassword;
	private TextView confirmnewpassword;
	/**
	 * Read from the launching intent in onCreate and forwarded untouched; either is null if its
	 * extra was not supplied.
	 */
	private String email;
	private String resetToken;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtil.layout("qm_layout_rp"));
        
        email = getIntent().getStringExtra("mail");
        resetToken = getIntent().getStringExtra("refreshtoken");
        
        initView();
    }
    
    private void initView(){
    	upnewpassword = (TextView) findViewById(ResUtil.id("new_pwd_txt"));
    	upnewpassword.setTypeface(Typeface.DEFAULT);
    	upnewpassword.setTransformationMethod(new PasswordTransformationMethod());
    	confirmnewpassword = (TextView) findViewById(ResUtil.id("confirm_new_pwd_txt"));
    	confirmnewpassword.setTypeface(Typeface.DEFAULT);
    	confirmnewpassword.setTransformationMethod(new PasswordTransformationMethod());
    	findViewById(ResUtil.id("ret_pwd_button")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first failing check shows its toast and ends the click; the request is sent
				// only after all four pass.
				if(StringUtil.isEmpty(upnewpassword.getText().toString())){
					ToastUtils.show(ResUtil.string("qm_txt_new_password_is_empty"));
					return;
				}
				// Six to twenty characters, each an ASCII letter or digit: "abc123" passes,
				// "abc12" is too short and "abc 123" fails on the space.
				if (!upnewpassword.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")){
					ToastUtils.show(ResUtil.string("qm_txt_password_tip"));
					return;
				}
				// Exact, case-sensitive comparison: "Abc123" against "abc123" shows the mismatch
				// toast.
				if (!upnewpassword.getText().toString().equals(confirmnewpassword.getText().toString())){
					ToastUtils.show(ResUtil.string("qm_txt_password_not_same_tip"));
					return;
				}
				if(StringUtil.isEmpty(confirmnewpassword.getText().toString())){
					ToastUtils.show(ResUtil.string("qm_txt_confirm_password_is_empty"));
					return;
				}
				// Arguments are positional: email, reset token, then the new password; the
				// confirmation entry stays local.
				new RequestsImpl.UserResetPasswordRequest(GalvaNexRp.this, UserManager.getInstance().getParamCallbackListener())
						.execute(email,resetToken,upnewpassword.getText().toString());
			}
		});
    	if(!SdkManager.getInstance().isSupportMailEnable()){
    		findViewById(ResUtil.id("support_txt")).setVisibility(View.GONE);
    	}else{
    		findViewById(ResUtil.id("support_txt")).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				DataUtil.sendEmail(GalvaNexRp.this);
    			}
    		});
    	}
    	
    	findViewById(ResUtil.id("back_img")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GalvaNexRp.this,GalvaNexFp.class);
				startActivity(intent);
				finish();
			}
		});
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //禁用返回键
            return false;
        }else{
            // Other keys keep the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
