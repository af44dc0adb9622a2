/*
 * Builds a floating logo and a menu that opens beside it. Builder collects the logo, colours,
 * items, side and dot mode; showWithListener constructs the menu and adds the logo to the decor
 * view. The logo's click opens or closes the menu depending on whether menuView is null. openMenu
 * builds a new FloatMenuView each time and places it beside the logo on the same edge; closeMenu
 * removes it and clears the field. An item click closes the menu before the caller's listener
 * hears of it.
 */
package com.galvanex.sdk.ui.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvanex.sdk.utils.ResUtil;

import java.util.ArrayList;

/**
 * A logo floating over the activity (in its decor view) at the left or right edge; a tap on it
 * opens or closes the item menu beside it.
 */
public class FloatLogoMenu {

    private final Activity activity;
    private final Builder builder;
    private final FloatMenuView.OnMenuClickListener listener;
    private final FrameLayout decorView;
    private final ImageView logoView;
    private final int logoSize;
    private FloatMenuView menuView;

    private FloatLogoMenu(Builder builder, FloatMenuView.OnMenuClickListener listener) {
        this.builder = builder;
        this.listener = listener;
        activity = builder.activity;
        // The cast holds because the platform's window decor view is a FrameLayout.
        decorView = (FrameLayout) activity.getWindow().getDecorView();
        // 50dp, converted to pixels. It sets the logo's width and height, the menu's height, and
        // the menu's offset from the edge.
        logoSize = ResUtil.dps(activity, 50);

        logoView = new ImageView(activity);
        logoView.setImageBitmap(builder.logo);
        logoView.setBackground(builder.bgDrawable);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // menuView is non-null exactly while the menu is open.
                if (menuView != null) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
    }

    /**
     * Location 0 is the left edge, 1 the right edge.
     */
    private int edgeGravity() {
        // For example, location 1 gives END|CENTER_VERTICAL. Any other value, including 2, gives
        // START.
        return (builder.location == 1 ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
    }

    public void show() {
        // The parent check makes repeated calls harmless; adding a view that already has a parent
        // would throw.
        if (logoView.getParent() == null) {
            decorView.addView(logoView, new FrameLayout.LayoutParams(logoSize, logoSize, edgeGravity()));
        }
    }

    public void hide() {
        // The menu is closed first so that it does not stay on screen without its logo.
        closeMenu();
        decorView.removeView(logoView);
    }

    /**
     * The menu is built at each opening, so it reads the items' dotNum as they are now.
     */
    private void openMenu() {
        menuView = new FloatMenuView(activity, builder.floatItems, builder.backMenuColor,
                builder.circleMenuBg, builder.drawRedPointNum, new FloatMenuView.OnMenuClickListener() {
            @Override
            public void onItemClick(int position, String title) {
                // Order: the menu closes, then the caller gets onItemClick, then dismiss. The
                // caller therefore gets dismiss after every item click.
                closeMenu();
                listener.onItemClick(position, title);
                listener.dismiss();
            }

            @Override
            public void dismiss() {
                closeMenu();
            }
        });
        // The menu is as tall as the logo and uses the same gravity, so both are centred at the
        // same height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, logoSize, edgeGravity());
        // The margin equals the logo size, so the menu sits directly beside the logo. For example,
        // with a 50dp logo on the right, the menu's right edge is 50dp from the screen edge.
        if (builder.location == 1) {
            params.setMarginEnd(logoSize);
        } else {
            params.setMarginStart(logoSize);
        }
        decorView.addView(menuView, params);
    }

    private void closeMenu() {
        if (menuView != null) {
            decorView.removeView(menuView);
            menuView = null;
        }
    }

    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean circleMenuBg;
        private int backMenuColor;
        private Drawable bgDrawable;
        /**
         * setFloatItems keeps the caller's list by reference, so later changes to it show up at
         * the next opening.
         */
        private ArrayList<FloatItem> floatItems = new ArrayList<>();
        /**
         * The default 0 puts the logo on the left.
         */
        private int location;
        private boolean drawRedPointNum;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder drawCicleMenuBg(boolean circleMenuBg) {
            this.circleMenuBg = circleMenuBg;
            return this;
        }

        public Builder backMenuColor(int backMenuColor) {
            this.backMenuColor = backMenuColor;
            return this;
        }

        public Builder setBgDrawable(Drawable bgDrawable) {
            this.bgDrawable = bgDrawable;
            return this;
        }

        public Builder setFloatItems(ArrayList<FloatItem> floatItems) {
            this.floatItems = floatItems;
            return this;
        }

        public Builder defaultLocation(int location) {
            this.location = location;
            return this;
        }

        public Builder drawRedPointNum(boolean drawRedPointNum) {
            this.drawRedPointNum = drawRedPointNum;
            return this;
        }

        /**
         * Builds the menu, shows its logo and returns it.
         */
        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            // The constructor dereferences activity, so withActivity must have been called first.
            FloatLogoMenu menu = new FloatLogoMenu(this, listener);
            menu.show();
            return menu;
        }
    }
}
