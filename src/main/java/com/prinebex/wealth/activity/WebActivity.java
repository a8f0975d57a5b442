/*
 * Shows one web page in a WebFragment2 under a header with back, close, title and an optional
 * right button. The fragment is added in onCreate and takes its arguments from the launching
 * intent: either the intent extras, or, for a url-scheme link, a URL read from the link's query.
 * The hosted page controls the right button through onCommand, and tapping that button loads the
 * URL stored in its tag. Back moves inside the page first and reveals the close button.
 */
package com.prinebex.wealth.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prinebex.wealth.R;
import com.prinebex.wealth.utils.AppConstants;
import com.prinebex.wealth.web.BaseFragment;
import com.prinebex.wealth.web.WebFragment2;

public class WebActivity extends BaseActivity {

    /**
     * Extra keys that reach the fragment as arguments; the main activity also sets AUTO_KEY on tab
     * fragments.
     */
    public static final String URL_KEY = "url";
    public static final String AUTO_KEY = "auto";
    public static final String OPEN_CHINA_KEY = "isOpenChina";

    private View headLayout;
    private View headLineView;
    private View backButton;
    private View closeButton;
    private TextView rightButtonText;
    private TextView titleText;
    private ImageView rightButtonImage;

    private WebFragment2 contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbf_activity_web);

        contentFragment = new WebFragment2();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, contentFragment)
                .commit();

        // The first intent takes the same path as later ones. The commit above is asynchronous, so
        // the fragment is not yet attached when its arguments are set here.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // url scheme
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            handleViewIntent();

        } else {
            passArgumentsToFragment();
        }
    }

    private void handleViewIntent() {
        Uri uri = getIntent().getData();
        String type = uri.getQueryParameter("type");
        // Only type=link is handled. The link's url parameter is copied into the URL extra, so the
        // fragment receives it the same way as a normal launch; other types leave the fragment's
        // arguments unchanged.
        if ("link".equals(type)) {
            getIntent().putExtra(URL_KEY, uri.getQueryParameter(URL_KEY));
            contentFragment.setArguments(getIntent().getExtras());
        }
    }

    private void passArgumentsToFragment() {
        contentFragment.setArguments(getIntent().getExtras());
    }

    @Override
    public void findViews() {
        headLayout = findViewById(R.id.layoutHead);
        headLineView = findViewById(R.id.layoutHeadLine);
        backButton = findViewById(R.id.btuBack);
        closeButton = findViewById(R.id.butClose);
        titleText = findViewById(R.id.tvTitle);
        rightButtonText = findViewById(R.id.tvButton);
        rightButtonImage = findViewById(R.id.imgButton);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also copies the title into the header's own text view.
        super.setTitle(title);
        titleText.setText(title);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        rightButtonText.setOnClickListener(this);
        rightButtonImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if(v == closeButton) {
            finish();
        } else if(v == rightButtonText || v == rightButtonImage) {
            // The tag holds the URL that onCommand stored with the button; it is null until such a
            // command arrives.
            String url = (String) v.getTag(R.id.URL);
            contentFragment.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // When goBack returns true the activity stays open and the close button appears, so the
        // user can leave in one tap; otherwise default back handling runs.
        if (contentFragment.goBack()) {
            closeButton.setVisibility(View.VISIBLE);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public BaseFragment getCurrentFragment() {
        return contentFragment;
    }

    @Override
    public void onCommand(int id, Object... params) {
        // For the show commands, params[0] is the label text or image URL and params[1] is the URL
        // to open on tap. Showing one form of the button always hides the other.
        if (id == AppConstants.CMD_HIDE_HEAD_BUTTON) {
            rightButtonText.setVisibility(View.GONE);
            rightButtonImage.setVisibility(View.GONE);

        } else if (id == AppConstants.CMD_SHOW_TEXT_BUTTON) {
            rightButtonImage.setVisibility(View.GONE);
            rightButtonText.setVisibility(View.VISIBLE);
            rightButtonText.setText((String) params[0]);
            rightButtonText.setTag(R.id.URL, params[1]);

        } else if (id == AppConstants.CMD_SHOW_IMAGE_BUTTON) {
            rightButtonText.setVisibility(View.GONE);
            rightButtonImage.setVisibility(View.VISIBLE);

            Glide.with(this).load((String) params[0]).dontAnimate().into(rightButtonImage);
            rightButtonImage.setTag(R.id.URL, params[1]);
        }
    }

    /**
     * The divider line shows only at full opacity; for example, 1.0 shows it and 0.99 hides it.
     */
    public void setHeaderAlpha(float alpha) {
        headLayout.setAlpha(alpha);
        headLineView.setVisibility(alpha == 1f ? View.VISIBLE : View.GONE);
    }

}
