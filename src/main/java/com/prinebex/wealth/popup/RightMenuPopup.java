/*
 * Shows a dropdown list of menu buttons in a RecyclerView. setData creates the adapter on its
 * first call and refreshes the items on later calls. toggle shows the popup under an anchor view
 * or hides it. A tapped button opens WebActivity with that button's URL and then dismisses the
 * popup.
 */
package com.prinebex.wealth.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.prinebex.wealth.R;
import com.prinebex.wealth.adapter.PopupMenuAdapter;
import com.prinebex.wealth.activity.WebActivity;
import com.prinebex.wealth.bean.vo.MenutTabRightButton;
import com.prinebex.wealth.utils.DividerItemDecoration;

import java.util.ArrayList;

/**
 * 菜单右侧弹出框
 */
public class RightMenuPopup extends PopupWindow implements PopupMenuAdapter.ItemClickListener {

    private Context context;
    private RecyclerView recyclerView;
    private PopupMenuAdapter adapter;

    public RightMenuPopup(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundResource(R.drawable.wbf_popup_bg);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 0, 1, 0xfff0f0f0));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        setContentView(recyclerView);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a tap outside the popup dismiss it. The
        // transparent background leaves the recycler's own drawable as the visible frame.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setData(ArrayList<MenutTabRightButton> buttons) {
        // The RecyclerView has no adapter until the first setData call, so toggling before then
        // shows an empty popup.
        if (adapter == null) {
            adapter = new PopupMenuAdapter(context);
            adapter.setItems(buttons);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(buttons);
            adapter.notifyDataSetChanged();
        }
        // Because the width and height are WRAP_CONTENT, update re-applies the size after the
        // content changes.
        update();
    }

    public void toggle(View view) {
        if (!isShowing()) {
            // The popup is placed four pixels below the anchor's bottom edge, aligned with its
            // left edge.
            showAsDropDown(view, 0, 4);
        } else {
            dismiss();
        }
    }

    @Override
    public void onButtonClick(View view, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.URL_KEY, url);
        context.startActivity(intent);
        dismiss();
    }
}
