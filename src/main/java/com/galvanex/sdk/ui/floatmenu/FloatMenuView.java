/*
 * Builds one vertical icon-over-title child per FloatItem in list order, so child i always belongs
 * to items.get(i). dispatchDraw depends on that match to place each item's red dot after the
 * children are drawn. The background is a GradientDrawable in bgColor with either round or
 * slightly rounded corners. A click on an item passes its index and title to the listener.
 * drawRedPointNum makes each dot larger and writes the item's dotNum inside it.
 */
package com.galvanex.sdk.ui.floatmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanex.sdk.utils.ResUtil;

import java.util.List;

/**
 * A row of items (icon over title), each clickable; an item with a dotNum other than "0" gets a red dot.
 */
public class FloatMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }

    private final List<FloatItem> items;
    /**
     * When true, each dot is 7dp in radius and shows dotNum; when false, it is a plain 4dp dot.
     */
    private final boolean drawRedPointNum;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatMenuView(Context context, List<FloatItem> items, int bgColor, boolean circleBg,
                         boolean drawRedPointNum, final OnMenuClickListener listener) {
        super(context);
        this.items = items;
        this.drawRedPointNum = drawRedPointNum;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        int pad = ResUtil.dps(context, 8);
        setPadding(pad, 0, pad, 0);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        // A large radius is clamped to half the height, which gives round ends.
        bg.setCornerRadius(circleBg ? ResUtil.dps(context, 100) : ResUtil.dps(context, 4));
        setBackground(bg);

        dotPaint.setColor(Color.RED);
        numPaint.setColor(Color.WHITE);
        numPaint.setTextAlign(Paint.Align.CENTER);
        // The label size is given in pixels converted from 9dp, because Paint takes pixels.
        numPaint.setTextSize(ResUtil.dps(context, 9));

        // The loop index becomes both the child index and the position reported on click.
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final FloatItem item = items.get(i);
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(pad, 0, pad, 0);

            ImageView icon = new ImageView(context);
            icon.setImageBitmap(item.icon);
            int iconSize = ResUtil.dps(context, 24);
            itemView.addView(icon, new LayoutParams(iconSize, iconSize));

            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTextColor(item.titleColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            itemView.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title is read when the click happens, so a title changed later is the
                    // one reported.
                    listener.onItemClick(position, item.title);
                }
            });
            addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    static boolean hasDot(FloatItem item) {
        // null, "" and "0" show no dot. Any other text, for example "3", shows one.
        return !TextUtils.isEmpty(item.dotNum) && !"0".equals(item.dotNum);
    }

    /**
     * Red dots go over the children, at the top right of each item's icon.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float radius = ResUtil.dps(getContext(), drawRedPointNum ? 7 : 4);
        // Both bounds are checked, so items added to the list after construction are skipped
        // instead of indexing past the children.
        for (int i = 0; i < items.size() && i < getChildCount(); i++) {
            FloatItem item = items.get(i);
            if (!hasDot(item)) {
                continue;
            }
            // The icon is always the first child of each item.
            View icon = ((LinearLayout) getChildAt(i)).getChildAt(0);
            // The dot is centred on the icon's right edge. For example, an item at left 16 with an
            // icon right of 40 gives cx 56.
            float cx = getChildAt(i).getLeft() + icon.getRight();
            // Adding the radius puts the top of the dot level with the top of the icon.
            float cy = getChildAt(i).getTop() + icon.getTop() + radius;
            canvas.drawCircle(cx, cy, radius, dotPaint);
            if (drawRedPointNum) {
                // ascent is negative and descent positive, so subtracting half their sum centres
                // the text on cy. For example, ascent -20 and descent 5 give a baseline at cy +
                // 7.5.
                canvas.drawText(item.dotNum, cx, cy - (numPaint.descent() + numPaint.ascent()) / 2, numPaint);
            }
        }
    }
}
