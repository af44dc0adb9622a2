/*
 * Supplies list rows for the users held by the UserDataManager singleton, reading the list on
 * every call rather than keeping a copy, so counts and rows follow the manager's current state.
 * getView builds or recycles a row through a ViewHolder and gives the current user's row its own
 * background color. refreshData makes another user current and triggers a redraw, which moves that
 * color to the new row. UserPopup uses this class as its list adapter.
 */
package com.galvanex.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanex.sdk.data.model.UserModel;
import com.galvanex.sdk.manager.UserDataManager;
import com.galvanex.sdk.utils.LogUtil;
import com.galvanex.sdk.utils.ResUtil;

import java.util.Objects;

public class UserAdapter extends BaseAdapter {

    /**
     * Callback that receives the chosen row index; UserPopup calls it each time it is dismissed.
     */
    public interface IOnItemSelectListener {
        void onItemClick(int position);
    }

    private final LayoutInflater inflater;
    private int selectedIndex = 0;

    public UserAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return UserDataManager.getInstance().getUserList().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty; otherwise the index lookup is left to
        // getUserByIndex.
        return getCount() > 0  ? UserDataManager.getInstance().getUserByIndex(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            try {
                // Inflation and view lookup happen once per new row, and the holder stored as the
                // tag lets recycled rows skip findViewById; resource lookup failures are logged
                // instead of thrown.
                convertView = inflater.inflate(ResUtil.layout("qm_layout_u"), null);

                holder.userHeadImg = (ImageView) convertView.findViewById(ResUtil.id("head_img"));
                holder.accountNameTxt = (TextView) convertView.findViewById(ResUtil.id("user_name"));
                convertView.setTag(holder);
            } catch (Exception e) {
                LogUtil.logError(e.getLocalizedMessage());
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserModel accountModel = UserDataManager.getInstance().getUserByIndex(position);
        if (accountModel != null) {
            try {
                holder.accountNameTxt.setText(accountModel.getShowName());
            } catch (Exception e) {
                LogUtil.logError(e.getLocalizedMessage());
            }
            // Both branches set a color because rows are recycled: without the else, a reused row
            // that once showed the current user would keep that color.
            if (accountModel.getUserId().equals(UserDataManager.getInstance().getCurUid())) {
                Objects.requireNonNull(convertView).setBackgroundColor(0xffefeff4);
            } else {
                convertView.setBackgroundColor(0xffffffff);
            }
        }

        return convertView;
    }

    /**
     * Makes the user at index current and redraws the list so the row color follows; if the lookup
     * returns null, the current user and the list stay as they were.
     */
    public void refreshData(int index) {
        selectedIndex = index;
        UserModel userModel = UserDataManager.getInstance().getUserByIndex(index);
        if (userModel != null) {
            UserDataManager.getInstance().setCurUser(userModel);
            notifyDataSetChanged();
        }

    }

    class ViewHolder {
        ImageView userHeadImg;
        TextView accountNameTxt;
    }
}
