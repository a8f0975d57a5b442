package com.prinebex.wealth.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vallalor.common.util.StringUtil;
import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.WbfMainActivity;
import com.prinebex.wealth.bean.resp.MenuTabResp;
import com.prinebex.wealth.bean.vo.MenuTabItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态生成的底部执行条
 * 
 */
public class MenuTabLayout implements View.OnClickListener {

	private WbfMainActivity activity;

	private LayoutInflater inflater;
	private LinearLayout bottomLayout;
	private LinearLayout bottomLargeLayout;
	private LinearLayout.LayoutParams itemParams;

	private MenuTabResp menuData;
	private boolean isLargeIcon;
	private List<TabHolder> tabHolders;

	class TabHolder {
		MenuTabItem item;
		ImageView icon;
		ImageView iconSel;
		TextView title;
	}

	public MenuTabLayout(WbfMainActivity activity, MenuTabResp menuData) {
		this.activity = activity;
		this.menuData = menuData;

		this.isLargeIcon = StringUtil.isTrue(menuData.getIsLargeIcon());

		this.inflater = LayoutInflater.from(activity);
		this.bottomLayout = activity.findViewById(R.id.layouBottom);
		this.bottomLargeLayout = activity.findViewById(R.id.layouBottomLarge);

		// Width 0 with weight 1 shares the row equally; the same params object is reused for every
		// tab view and large-icon slot so both strips line up.
		itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		itemParams.weight = 1.0f;

		bottomLargeLayout.setVisibility(isLargeIcon ? View.VISIBLE : View.GONE);

		tabHolders = new ArrayList<TabHolder>();

		for (int i = 0; i < menuData.getTabItemList().size(); i++) {
			addTab(menuData.getTabItemList().get(i), i);
		}
	}

	/**
	 * 添加Tab
	 */
	private void addTab(MenuTabItem tabItem, int index) {
		// 生成视图
		View itemView = inflater.inflate(R.layout.wbf_menu_tab, null);
		itemView.setLayoutParams(itemParams);
		itemView.setOnClickListener(this);
		// The position stored here is what onClick reports.
		itemView.setTag(index);

		// 赋值
		TabHolder holder = new TabHolder();
		holder.item = tabItem;
		holder.icon = itemView.findViewById(R.id.imgIcon);
		holder.title = itemView.findViewById(R.id.tvTitle);

		if (!TextUtils.isEmpty(tabItem.getIcon())) {
			loadIcon(holder.icon, holder.item.getIcon());
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		holder.title.setText(tabItem.getTitle());
		holder.title.setTextColor(parseColor(tabItem.getTitleColor()));

		// 大图标处理
		if (isLargeIcon) {
			// Every tab takes a slot in the large strip, so each large icon stands above its tab; a
			// tab without a selected icon leaves its slot empty.
			if (!TextUtils.isEmpty(tabItem.getIconSel())) {
				ImageView iconSel = new ImageView(activity);
				iconSel.setLayoutParams(itemParams);

				loadIcon(iconSel, holder.item.getIconSel());

				iconSel.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// INVISIBLE rather than GONE keeps the slot's space, so updateTabState only has to
				// toggle visibility.
				iconSel.setVisibility(View.INVISIBLE);

				bottomLargeLayout.addView(iconSel);

				holder.iconSel = iconSel;
			} else {
				bottomLargeLayout.addView(new View(activity), itemParams);
			}
		}

		tabHolders.add(holder);
		bottomLayout.addView(itemView);
	}

	private int parseColor(String color) {
		// Opaque dark grey, kept when Color.parseColor throws on a missing or malformed string
		// such as "#12".
		int c = 0xFF4A4A4A;

		try {
			c = Color.parseColor(color);
		} catch (Exception ex) {

		}

		return c;
	}

	public void selectTab(int index) {
		// An index outside the list, such as -1, leaves every tab unselected.
		for (int i = 0; i < tabHolders.size(); i++) {
			updateTabState(tabHolders.get(i), i == index);
		}
	}

	private void loadIcon(final ImageView iconView, String url) {
		// A tab without this icon keeps the image it shows.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (url.startsWith("asset:///")) {
			try {
				InputStream in = activity.getAssets().open(url.replace("asset:///", ""));
				iconView.setImageDrawable(Drawable.createFromStream(in, url));
				in.close();
			} catch (IOException e) {
			}
		} else {

			Glide.with(activity).load(url).dontAnimate().into(iconView);
		}
	}

	private void updateTabState(TabHolder holder, boolean sel) {
		if (sel) {
			holder.title.setTextColor(parseColor(holder.item.getTitleColorSel()));

			// With a large icon the small icon is hidden but keeps its space; otherwise the small
			// icon itself swaps to the selected image.
			if (holder.iconSel != null) {
				holder.iconSel.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.INVISIBLE);
			} else {
				loadIcon(holder.icon, holder.item.getIconSel());
			}

		} else {
			holder.title.setTextColor(parseColor(holder.item.getTitleColor()));
			// Reloading the normal image undoes the swap made for a selected tab that has no large
			// icon.
			loadIcon(holder.icon, holder.item.getIcon());

			if (holder.iconSel != null) {
				holder.iconSel.setVisibility(View.INVISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		activity.selectTab((Integer) v.getTag());
	}
}
