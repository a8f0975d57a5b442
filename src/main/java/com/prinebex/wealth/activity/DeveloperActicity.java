/*
 * Diagnostics screen that lists build and device values, then a summary of checks comparing this
 * build with its release values. The static tapToOpen counter opens it only after enough calls.
 * onCreate builds the list once, and the inner adapter reads that list to fill rows with a title
 * and a detail line.
 */
package com.prinebex.wealth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.common.util.AppSignature;
import com.vallalor.common.util.DeviceInfo;
import com.prinebex.wealth.R;

import java.util.ArrayList;
import java.util.List;

public class DeveloperActicity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Static, so it counts calls across the whole process and is never reset. The first six calls
     * leave it above zero, the seventh brings it to 0, and the eighth brings it to -1 and opens
     * the screen.
     */
    private static int remainingTaps = 7;
    private List<InfoItem> infoItems;
    private InfoAdapter adapter;

    /**
     * Synchronized on the class, so calls that overlap decrement the counter one at a time.
     */
    public static synchronized void tapToOpen(Context context) {
        remainingTaps--;
        if (remainingTaps < 0) {
            context.startActivity(new Intent(context, DeveloperActicity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is made in code instead of a layout file.
        ListView lv = new ListView(this);
        setContentView(lv);
        // The list must exist before the adapter is set, because getCount reads it straight away.
        buildInfoItems();
        adapter = new InfoAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    private void buildInfoItems() {
        infoItems = new ArrayList<>();
        infoItems.add(new InfoItem("版本号", String.format("%s (%d)", DeviceInfo.getVersionName(), DeviceInfo.getVersionCode())));
        infoItems.add(new InfoItem("渠道编码", DeviceInfo.getChannel(this)));
        infoItems.add(new InfoItem("服务器地址", DeviceInfo.getServerUrl()));
        infoItems.add(new InfoItem("IMEI", DeviceInfo.getImei(this)));
        infoItems.add(new InfoItem("MAC", DeviceInfo.getMac()));
        infoItems.add(new InfoItem("极光推送", DeviceInfo.getPushId(this)));
        // Each failed check adds one line ending in a newline.
        StringBuilder builder = new StringBuilder();
        if (!DeviceInfo.getJPushAppKey(this).equals(DeviceInfo.getReleaseJPushAppKey())) {
            builder.append("极光推送KEY错误").append('\n');
        }
        if (!DeviceInfo.getUmengKey(this).equals(DeviceInfo.getReleaseUmengKey())) {
            builder.append("友盟KEY错误").append('\n');
        }
        if (!DeviceInfo.getPackageName(this).equals(DeviceInfo.getReleasePackageName())) {
            builder.append("包名错误").append('\n');
        }
        if (!DeviceInfo.isObfuscated()) {
            builder.append("代码未混淆").append('\n');
        }
        if (!DeviceInfo.getReleaseSignature().equals(AppSignature.getSignature(this))) {
            builder.append("与生产证书不符").append('\n');
        }
        // With no failures the build is labelled as a production version. Otherwise the trailing
        // newline is cut, so "A\nB\n" becomes "A\nB".
        if (builder.length() == 0) {
            infoItems.add(new InfoItem("其他信息", "这是一个生产版本"));
        } else {
            // 去掉末尾的换行
            builder.delete(builder.length() - 1, builder.length());
            infoItems.add(new InfoItem("其他信息", builder.toString()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * An inner class, so it reads the activity's infoItems directly.
     */
    class InfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infoItems.size();
        }

        public InfoItem getInfoItem(int position) {
            return infoItems.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getInfoItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows have no stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused and only its two texts are reset.
            if (convertView == null) {
                convertView = View.inflate(DeveloperActicity.this, R.layout.activity_developer_item, null);
            }
            InfoItem item = getInfoItem(position);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            tvTitle.setText(item.title);
            TextView tvDetail = convertView.findViewById(R.id.tvDetail);
            tvDetail.setText(item.detail);
            return convertView;
        }

    }

    /**
     * A title and detail pair for one row.
     */
    class InfoItem {

        public InfoItem(String title, String detail) {
            this.title = title;
            this.detail = detail;
        }

        String title;
        String detail;

    }

}
