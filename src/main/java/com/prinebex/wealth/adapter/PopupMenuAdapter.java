package com.prinebex.wealth.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prinebex.wealth.R;
import com.prinebex.wealth.bean.vo.MenutTabRightButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 顶部导航右侧弹出的菜单列表
 */
public class PopupMenuAdapter extends RecyclerView.Adapter<PopupMenuAdapter.ViewHolder> implements View.OnClickListener {
    private final LayoutInflater inflater;
    /**
     * Null until setItems is called; getItemCount then reports 0.
     */
    private ArrayList<MenutTabRightButton> items;
    private ItemClickListener listener;
    private Context context;

    public PopupMenuAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.wbf_popup_more_item, parent, false));
        // This adapter is the click listener for every row, so onClick learns about the item only
        // from the tags.
        holder.root.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MenutTabRightButton item = getButton(position);
        // The tags carry the item data to onClick, which has no position to look it up.
        holder.root.setTag(R.id.URL, item.getLink());
        holder.root.setTag(R.id.URL_IMG, item.getIcon());
        holder.title.setText(item.getTitle());
        // iconPri wins when set. After a click, onClick loads the plain icon into the same view.
        if (!TextUtils.isEmpty(item.getIconPri())) {
            loadIcon(holder.icon, item.getIconPri());
        } else if (!TextUtils.isEmpty(item.getIcon())) {
            loadIcon(holder.icon, item.getIcon());
        } else {
            holder.icon.setVisibility(View.GONE);
        }
    }

    public MenutTabRightButton getButton(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ArrayList<MenutTabRightButton> getItems() {
        return items;
    }

    /**
     * Does not notify the RecyclerView, so the caller must refresh it after replacing the list.
     */
    public void setItems(ArrayList<MenutTabRightButton> items) {
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        // 图标和链接地址被设置在TAG里面
        String imgUrl = (String) v.getTag(R.id.URL_IMG);
        String url = (String) v.getTag(R.id.URL);
        // An empty link or a missing listener skips the callback, but the icon is still reloaded.
        if (!TextUtils.isEmpty(url) && listener != null) {
            listener.onButtonClick(v, url);
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageView iv = v.findViewById(R.id.imgIcon);
            loadIcon(iv, imgUrl);
        }
    }

    private void loadIcon(ImageView imageView, String url) {
        // A recycled row may have hidden the view.
        imageView.setVisibility(View.VISIBLE);
        // asset:///xxx.png
        if (url.startsWith("asset:///")) {
            AssetManager am = context.getAssets();
            try {
                InputStream inputStream = am.open(url.replace("asset:///", ""));
                imageView.setImageDrawable(Drawable.createFromStream(inputStream, url));
                // If opening or reading throws IOException, the image is left unchanged.
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        } else {
            // Any other url is loaded with Glide.
            Glide.with(context).load(url).dontAnimate().into(imageView);
        }
    }

    public ItemClickListener getListener() {
        return listener;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {

        void onButtonClick(View view, String url);

    }

    /**
     * Caches the row views so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView icon;
        TextView title;

        ViewHolder(View v) {
            super(v);
            root = v;
            icon = root.findViewById(R.id.imgIcon);
            title = root.findViewById(R.id.tvTitle);
        }
    }
}
