/*
 * Intro pager built from three resource arrays of icons, titles and hints, read by the same
 * position. The page count comes from the length of the icon array. SlidePageTransformer holds
 * each page in place while its texts slide and its content fades. skipAnimation is saved and
 * restored with instance state, and while it is true the transformer's calls change nothing. The
 * last page's start button finishes the activity.
 */
package com.prinebex.wealth.activity;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinebex.wealth.R;
import com.prinebex.wealth.widget.CirclePageIndicator;

/**
 * 引导页
 */
public class WbfIntroActivity extends AppCompatActivity {

    private static final String SLIDER_STATE_KEY = "SliderAnimationSavingState";
    /**
     * Read by setFadeAlpha and setTranslation; when true both do nothing.
     */
    private boolean skipAnimation = false;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbf_activity_intro);
        pager = findViewById(R.id.pager);
        // The title and hint arrays must be at least as long as the icon array, since positions
        // run up to its length.
        pager.setAdapter(new IntroPagerAdapter(R.array.intro_icons, R.array.intro_titles, R.array.intro_hints));
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        pager.setPageTransformer(true, new SlidePageTransformer());
        pager.addOnPageChangeListener(new IntroPageChangeListener(this));
    }

    private void setFadeAlpha(View v, float alpha) {
        // setAlpha and setTranslationX exist from API 11 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !skipAnimation) {
            v.setAlpha(alpha);
        }
    }

    private void setTranslation(View v, float translation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !skipAnimation) {
            v.setTranslationX(translation);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the flag before the superclass saves its own state.
        if (outState != null) {
            outState.putBoolean(SLIDER_STATE_KEY, skipAnimation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            skipAnimation = savedInstanceState.getBoolean(SLIDER_STATE_KEY, false);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public class SlidePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {

            // Offsets are scaled by the page width in pixels.
            int pageWidth = view.getWidth();

            View image = view.findViewById(R.id.landing_img_slide);
            View hintText = view.findViewById(R.id.landing_txt_hint);
            View titleText = view.findViewById(R.id.landing_txt_title);

            // Pages fully off screen are left as they are.
            if (position < -1) { // [-Infinity,-1)
            } else if (position <= 0) { // [-1,0]
                // keep the page in place against the default slide
                setTranslation(view, pageWidth * -position);

                // slide and fade the texts and the image
                if (hintText != null) {
                    // Example: position -0.25 with width 1000 moves the page +250, which cancels
                    // the pager's shift, moves the texts -250 so they still slide out, and sets
                    // alpha to 0.75.
                    setTranslation(hintText, pageWidth * (position));
                    setTranslation(titleText, pageWidth * (position));

                    setFadeAlpha(hintText, 1 + position);
                    setFadeAlpha(titleText, 1 + position);
                }
                if (image != null) {
                    // The image only fades and does not slide.
                    setFadeAlpha(image, 1 + position);
                }

            } else if (position <= 1) { // (0,1]
                // keep the page in place and fade its content
                setTranslation(view, pageWidth * -position);

                // Example: position 0.5 with width 1000 moves the page -500, moves the texts +500,
                // and sets alpha to 0.5.
                if (hintText != null) {
                    setTranslation(hintText, pageWidth * (position));
                    setTranslation(titleText, pageWidth * (position));

                    setFadeAlpha(hintText, 1 - (position));
                    setFadeAlpha(titleText, 1 - (position));
                }
                if (image != null) {
                    setFadeAlpha(image, 1 - (position));
                }

            } else { // (1,+Infinity]
            }

        }
    }

    public class IntroPagerAdapter extends PagerAdapter implements View.OnClickListener {

        private int hintArrayRes;
        private int iconArrayRes;
        private int titleArrayRes;

        public IntroPagerAdapter(int iconArrayRes, int titleArrayRes, int hintArrayRes) {
            this.iconArrayRes = iconArrayRes;
            this.titleArrayRes = titleArrayRes;
            this.hintArrayRes = hintArrayRes;
        }

        @Override
        public int getCount() {
            // The number of pages is the length of the icon array.
            return getResources().getIntArray(iconArrayRes).length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The typed array is recycled right after the one drawable is read.
            TypedArray iconsArray = getResources().obtainTypedArray(iconArrayRes);
            Drawable icon = iconsArray.getDrawable(position);
            iconsArray.recycle();

            String[] titles = getResources().getStringArray(titleArrayRes);
            String title = titles[position];

            String[] hints = getResources().getStringArray(hintArrayRes);
            String hint = hints[position];

            View view = getLayoutInflater().inflate(R.layout.wbf_intro_item, container, false);

            ImageView ivIcon = view.findViewById(R.id.landing_img_slide);
            TextView tvTitle = view.findViewById(R.id.landing_txt_title);
            TextView tvHint = view.findViewById(R.id.landing_txt_hint);

            // Only the last page keeps a start button reference and gets this adapter as its click
            // listener.
            if (position == getCount() - 1) {// 最后一页
                startButton = view.findViewById(R.id.butStart);
                startButton.setOnClickListener(this);
            }

            ivIcon.setImageDrawable(icon);

            tvTitle.setText(title);
            tvHint.setText(hint);

            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of wbf_intro_item to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        /**
         * Null until the last page has been made, so show and hide do nothing before then.
         */
        private View startButton;

        // 显示开始使用按钮
        public void showStartButton() {
            if (startButton != null) {
                startButton.setVisibility(View.VISIBLE);
            }
        }

        // 隐藏开始使用按钮
        public void hideStartButton() {
            if (startButton != null) {
                // INVISIBLE keeps the button's space in the layout.
                startButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.butStart) {
                // The start button closes the intro.
                finish();
            }
        }
    }

}
