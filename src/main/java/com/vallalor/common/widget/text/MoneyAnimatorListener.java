/*
 * Feeds each animated float from a ValueAnimator into MoneyTextView.setText as a string, so every
 * frame is parsed and formatted like any other text.
 */
package com.vallalor.common.widget.text;

import android.animation.ValueAnimator;

class MoneyAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final MoneyTextView moneyTextView;

    MoneyAnimatorListener(MoneyTextView moneyTextView) {
        this.moneyTextView = moneyTextView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        moneyTextView.setText(String.valueOf(animation.getAnimatedValue()));
    }
}
