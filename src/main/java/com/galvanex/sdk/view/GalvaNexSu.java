/*
 * Sign-up screen: an email and a password typed twice are checked locally, then the email and
 * password go to a registration request whose outcome reaches UserManager's shared listener. It
 * uses the same email pattern as the login screen and the same rule as the reset screen of six to
 * twenty letters or digits. The back arrow returns to GalvaNexMv and finishes this activity, the
 * support link follows SdkManager's mail flag, and the hardware back key is swallowed.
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
import android.widget.EditText;

import com.galvanex.sdk.api.RequestsImpl;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.manager.UserManager;
import com.galvanex.sdk.ui.toast.ToastUtils;
import com.galvanex.sdk.utils.DataUtil;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.sdk.utils.StringUtil;

public class GalvaNexSu extends Activity {

    /**
     * EditText fields bound in initView and read only when the sign-up button is clicked.
     */
    private EditText email;
    private EditText uppassword;
    private EditText confirmpassword;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtil.layout("qm_layout_su"));
		initView();
    }

    private void initView(){
		email = (EditText) findViewById(ResUtil.id("email_txt"));
		uppassword = (EditText) findViewById(ResUtil.id("new_pwd_txt"));
		uppassword.setTypeface(Typeface.DEFAULT);
		uppassword.setTransformationMethod(new PasswordTransformationMethod());
		confirmpassword = (EditText) findViewById(ResUtil.id("confirm_new_pwd_txt"));
		confirmpassword.setTypeface(Typeface.DEFAULT);
		confirmpassword.setTransformationMethod(new PasswordTransformationMethod());
		findViewById(ResUtil.id("back_img")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GalvaNexSu.this,GalvaNexMv.class);
				startActivity(intent);
				finish();
			}
		});

		findViewById(ResUtil.id("signup_button")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order; the first failure shows one toast and returns, so nothing
				// is sent.
				if(StringUtil.isEmpty(email.getText().toString())) {
					ToastUtils.show(ResUtil.string("qm_txt_email_is_empty"));
					return;
				}
				if(!email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
					ToastUtils.show(ResUtil.string("qm_txt_email_error"));
					return;
				}
				// There is no separate empty-password message: an empty entry fails the
				// six-character minimum and shows the password tip. "pass12" passes, and "pass_12"
				// fails on the underscore.
				if (!uppassword.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")){
					ToastUtils.show(ResUtil.string("qm_txt_password_tip"));
					return;
				}
				// Case-sensitive exact match of the two entries.
				if (!uppassword.getText().toString().equals(confirmpassword.getText().toString())){
					ToastUtils.show(ResUtil.string("qm_txt_password_not_same_tip"));
					return;
				}
				if ("".equals(confirmpassword.getText().toString())){
					ToastUtils.show(ResUtil.string("qm_txt_confirm_password_is_empty"));
					return;
				}
				// Only the email and the first password entry are sent, in that order.
				new RequestsImpl.UserRegisterRequest(GalvaNexSu.this, UserManager.getInstance().getParamCallbackListener())
						.execute(email.getText().toString(),
								uppassword.getText().toString());
			}
		});
		if(!SdkManager.getInstance().isSupportMailEnable()){
			findViewById(ResUtil.id("support_txt")).setVisibility(View.GONE);
		}else{
			findViewById(ResUtil.id("support_txt")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DataUtil.sendEmail(GalvaNexSu.this);
				}
			});
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//Disable the return key
			return false;
		} else {
			// Other keys keep the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}

}
