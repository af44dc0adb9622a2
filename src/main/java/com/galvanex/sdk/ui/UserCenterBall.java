/*
 * Builds and drives a floating menu over a game activity. The constructor assembles the menu
 * entries, and the activity's onResume, onPause and onDestroy must be forwarded to the matching
 * methods here. onResume creates the FloatLogoMenu on the first call and only shows it after that,
 * then schedules a refresh of the account entry's dot one second later. onPause hides the menu,
 * and onDestroy hides it and drops the menu and activity references. The entry list is fixed at
 * construction, so click positions map to entries by the order they were added.
 */
package com.galvanex.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galvanex.sdk.data.model.GameModel;
import com.galvanex.sdk.data.model.UserModel;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.manager.UserDataManager;
import com.galvanex.sdk.ui.floatmenu.FloatItem;
import com.galvanex.sdk.ui.floatmenu.FloatLogoMenu;
import com.galvanex.sdk.ui.floatmenu.FloatMenuView;
import com.galvanex.sdk.utils.DataUtil;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.sdk.utils.StringUtil;
import com.galvanex.sdk.view.GalvaNexAl;

import java.util.ArrayList;

public class UserCenterBall {
    /**
     * Entry 0 is always the account entry; the support and website entries follow only when their
     * conditions hold, so the list has one to three items.
     */
    private final ArrayList<FloatItem> floatItems = new ArrayList<>();
    private FloatLogoMenu floatLogoMenu;
    private Activity activity;

    public UserCenterBall(Activity activity) {
        this.activity = activity;

        // Names and icons go into two parallel lists kept in the same order, then are joined into
        // FloatItems by index below.
        ArrayList<String> itemNames = new ArrayList<>();
        itemNames.add(ResUtil.getString(activity, "qm_txt_uc_account"));
        ArrayList<Integer> itemImgs = new ArrayList<>();
        itemImgs.add(ResUtil.getDrawableId(activity, "qm_icon_account"));

        GameModel  xillaSdkInfo = SdkManager.getInstance().getSdkInfo();
        if (SdkManager.getInstance().isSupportMailEnable()) { //支持邮箱，才添加按钮
            itemNames.add(ResUtil.getString(activity, "qm_txt_uc_support"));
            itemImgs.add(ResUtil.getDrawableId(activity, "qm_icon_support"));
        }
        // Because entries are conditional, positions shift: with mail support off and a website
        // set, this entry lands at index 1 rather than 2, which is why the click handler re-checks
        // at position 1.
        if (!StringUtil.isEmpty(xillaSdkInfo.getWebsite()) &&
                xillaSdkInfo.getStoreStatus() != 2) {
            itemNames.add(ResUtil.getString(activity, "qm_txt_uc_discord"));
            itemImgs.add(ResUtil.getDrawableId(activity, "qm_icon_discord"));
        }
        for (int i = 0; i < itemNames.size(); i++) {
            floatItems.add(new FloatItem(itemNames.get(i),
                    0x99000000, 0x99000000,
                    BitmapFactory.decodeResource(SdkManager.getInstance().appContext.getResources(),
                            itemImgs.get(i))));
        }
    }

    public void onResume() {
        if (floatLogoMenu == null) {
            floatLogoMenu = new FloatLogoMenu.Builder()
                    .withActivity(activity)
                    .logo(BitmapFactory.decodeResource(activity.getResources(), ResUtil.getDrawableId(activity, "qm_icon_float")))
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xffe4e3e1)
                    .setBgDrawable(activity.getDrawable(ResUtil.getDrawableId(activity, "qm_shape_float")))
                    .setFloatItems(floatItems)
                    .defaultLocation(0)
                    .drawRedPointNum(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(int position, String title) {
                            // Index 1 is either the support entry or, when support was not added,
                            // the website entry, so the handler decides by whether a support mail
                            // is set instead of trusting the position alone.
                            if (position == 0) { //账号
                                Intent intent = new Intent(SdkManager.getInstance().appContext, GalvaNexAl.class);
                                SdkManager.getInstance().appContext.startActivity(intent);
                            } else if (position == 1) {
                                // 是判断是否邮箱支持 否则打开website
                                if (!StringUtil.isEmpty(SdkManager
                                        .getInstance().getSdkInfo().getSupportMail())) {//邮箱支持
                                    DataUtil.sendEmail(activity);
                                } else {
                                    String url = SdkManager
                                             .getInstance().getSdkInfo().getWebsite();

                                    // The URL is checked here, while position 2 opens it directly
                                    // because that entry exists only when both optional entries
                                    // were added, which required a non-empty website at
                                    // construction.
                                    if(!TextUtils.isEmpty(url)) {
                                        DataUtil.openUrl(SdkManager.getInstance().appContext, SdkManager
                                                .getInstance().getSdkInfo().getWebsite());
                                    }
                                }
                            } else if (position == 2) {
                                DataUtil.openUrl(SdkManager.getInstance().appContext, SdkManager
                                        .getInstance().getSdkInfo().getWebsite());
                            }
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
        } else {
            floatLogoMenu.show();
        }

        //延迟刷新小红点
        Handler handler=new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDot();
            }
        }, 1000);
    }

    public void onPause() {
        if (floatLogoMenu != null) {
            floatLogoMenu.hide();
        }
    }

    public void onDestroy() {
        if (floatLogoMenu != null) {
            floatLogoMenu.hide();
        }
        // Clearing the menu makes a later onResume build a fresh one instead of calling show.
        floatLogoMenu = null;
        activity = null;
    }

    /**
     * Sets the account entry's dotNum to 1 when the current user's bind status is 0 and to 0
     * otherwise; with no current user the value is left unchanged. Index 0 exists on every
     * instance because the account entry is always added first.
     */
    private void refreshDot() {
        FloatItem floatItem = floatItems.get(0);
        if(floatItem != null) {
            UserModel userModel = UserDataManager.getInstance().getCurUser();
            if(userModel != null) {
                if(userModel.getBindStatus() == 0) {
                    floatItem.dotNum = String.valueOf(1);
                }else {
                    floatItem.dotNum = String.valueOf(0);
                }
            }
        }
    }
}
