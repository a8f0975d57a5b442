// Stands for the ChinaPay plug-in's pay screen (a billing service): a plain stand-in
// that shows the order and, when closed, answers unpaid through Utils.finishWithResult.
// Only a test's own call to answerPaid(true) makes its next answer paid.
package com.lanvilio.chinapay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilio.chinapay.util.Utils;

public class PayActivity extends Activity {
    public static final String EXTRA_ORDER = "order";
    public static final String CODE_PAID = "0000";
    public static final String DESC_PAID = "支付成功";
    public static final String CODE_UNPAID = "9999";
    public static final String DESC_UNPAID = "支付未完成";

    private static boolean paidByTest;

    /** For tests only: makes the screen's next answer paid. */
    public static void answerPaid(boolean paid) {
        paidByTest = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView orderView = new TextView(this);
        orderView.setText("订单：" + Utils.nullToEmpty(getIntent().getStringExtra(EXTRA_ORDER)));
        layout.addView(orderView);
        Button closeButton = new Button(this);
        closeButton.setText("取消");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        layout.addView(closeButton);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        answer();
    }

    private void answer() {
        if (paidByTest) {
            paidByTest = false;
            Utils.finishWithResult(this, CODE_PAID, DESC_PAID, null);
        } else {
            Utils.finishWithResult(this, CODE_UNPAID, DESC_UNPAID, null);
        }
    }
}
