/*
 * Shows the user list in a focusable popup and reports the chosen row. A click stores the index,
 * asks the UserAdapter to make that user current, then dismisses. dismiss always passes the last
 * stored index to the listener, so closing the popup without a click reports the previous choice,
 * or 0 before any.
 */
package com.galvanex.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvanex.sdk.utils.ResUtil;

public class UserPopup extends PopupWindow implements AdapterView.OnItemClickListener {
    private final Context context;
    private ListView listView;
    private UserAdapter mAccountItemAdapter;
    private UserAdapter.IOnItemSelectListener itemSelectListener;
    private int position;

    public UserPopup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void setItemSelectListener(UserAdapter.IOnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * listView is created by init in the constructor, so this can be called any time after
     * construction.
     */
    public void setAccountListAdapter(UserAdapter accountAdapter) {
        this.mAccountItemAdapter = accountAdapter;
        listView.setAdapter(mAccountItemAdapter);
    }

    private void init() {
        View rootView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "qm_layout_ul"), null);
        setContentView(rootView);
        setFocusable(true);
        listView = (ListView) rootView.findViewById(ResUtil.getId(context, "account_list_view"));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The current user is updated before dismiss so the listener sees the new selection.
        refreshData(position);
        dismiss();
    }

    private void refreshData(int index) {
        position = index;
        if (null != mAccountItemAdapter) {
            mAccountItemAdapter.refreshData(index);
        }
    }

    @Override
    public void dismiss() {
        // The listener runs after the window has been closed.
        super.dismiss();
        if (itemSelectListener != null) {
            itemSelectListener.onItemClick(position);
        }
    }
}
