/*
 * Builds an email body from the current uid and the device user agent and sends it toward the
 * SDK's support address, and opens a URL through an ACTION_VIEW intent.
 */
package com.galvanex.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.manager.UserDataManager;

/**
 * Description: Data utils
 */
public class DataUtil {
    public static void sendEmail(Context context) {
        String sendContent = "";
        String uid = UserDataManager.getInstance().getCurUid();
        // A null or empty uid skips the uid line, so the body then begins with the user agent.
        if (uid != null && !"".equals(uid)) {
            sendContent += ResUtil.getString(context, "qm_txt_uid") + uid + "\r\n";
        }
        sendContent += DeviceUtil.getUserAgent(context) + "\r\n\r\n";
        // Any exception while building or starting the email is caught and only logged, so callers
        // never see the failure.
        try {
            EmailUtil.from(context)
                    .to(SdkManager.getInstance().getSdkInfo().getSupportMail())
                    .body(sendContent)
                    .start();
        } catch (Exception e) {
            LogUtil.logError("Send Email Error!");
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Not wrapped in try; if no app handles the URL, Android throws ActivityNotFoundException
        // to the caller.
        context.startActivity(intent);
    }
}
