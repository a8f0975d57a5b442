/*
 * Draws an icon with its label and crossfades both toward iconColor as setIconAlpha moves
 * iconAlpha between 0 and 1. onMeasure fixes a 24dp icon square and the label position, which
 * onDraw needs, so an icon must be set and the view measured before the first draw. Each draw
 * paints the plain icon and builds a view-sized bitmap holding the icon covered by a colour mask
 * at the current alpha. It then draws the label twice with complementary alphas and lays the
 * bitmap on top. Only iconAlpha is kept across saved instance state.
 */
package com.prinebex.wealth.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.prinebex.wealth.R;

/**
 * Icon with a label below it. The label fades from grey to iconColor, and the icon is tinted
 * toward iconColor, as iconAlpha goes from 0 to 1.
 */
public class ChangeColorIconWithTextView extends View {

	private static final String INSTANCE_STATE = "instance_state";
	private static final String STATE_ALPHA = "state_alpha";

	private int iconColor = 0xFFED6D00;

	private float iconAlpha = 0.0f;

	private String text = "Action";
	private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
	private Paint textPaint;
	private Rect textBounds = new Rect();

	private Drawable icon;
	private Rect iconBounds;
	private Canvas iconCanvas;
	private Bitmap iconBitmap;

	private Paint maskPaint;

	int textX, textY;

	/**
	 * Runs the attribute constructor without attributes, so the paints exist; the icon comes from
	 * setIcon.
	 */
	public ChangeColorIconWithTextView(Context context) {
		this(context, null);
	}

	public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconView);
		int n = a.getIndexCount();

		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.ChangeColorIconView_text_size:
				// The 12sp fallback only applies inside this case; a view without text_size keeps
				// the 10sp field default.
				textSize = (int) a.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
				break;
			case R.styleable.ChangeColorIconView_text:
				text = a.getString(attr);
				break;

			case R.styleable.ChangeColorIconView_icon_src:
				// A drawable that is not a BitmapDrawable makes this cast throw
				// ClassCastException.
				icon = (BitmapDrawable) a.getDrawable(attr);

				break;
			case R.styleable.ChangeColorIconView_icon_color:
				iconColor = a.getColor(attr, iconColor);
				break;
			default:
				break;
			}
		}
		a.recycle();

		// 初始化文本画笔
		textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textPaint.setColor(0xFF999999);
		textPaint.setAntiAlias(true);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Measured once for the constructor's text; onMeasure positions both the icon and the
		// label from these bounds.
		textPaint.getTextBounds(text, 0, text.length(), textBounds);

		// 初始化遮罩画笔
		maskPaint = new Paint();
		maskPaint.setColor(iconColor);
		maskPaint.setAntiAlias(true);
		maskPaint.setDither(true);
		// SRC_IN paints the mask's colour only where the icon below it is opaque.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		maskPaint.setAlpha(255);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

		int left = getMeasuredWidth() / 2 - iconWidth / 2;
		// Centres icon and label together vertically. At density 2 in a 200 by 100 px view with a
		// 20 px label, the icon is 48 px with left 76 and top (100 - 20) / 2 - 24 = 16. textY
		// below then gives 16 + 48 + 20 + 8 = 92.
		int top = (getMeasuredHeight() - textBounds.height()) / 2 - iconWidth / 2;
		iconBounds = new Rect(left, top, left + iconWidth, top + iconWidth);

		textX = iconBounds.left + iconBounds.width() / 2 - textBounds.width() / 2;
		textY = iconBounds.bottom + textBounds.height() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rounds up, so iconAlpha 0.5 gives 128 and the base label gets 127.
		int alpha = (int) Math.ceil((255 * iconAlpha));

		// 绘制原始Icon
		icon.setBounds(iconBounds);
		icon.draw(canvas);

		// 准备内存中的Icon
		setupTargetBitmap(alpha);

		// 绘制Text
		drawBaseText(canvas, alpha);
		drawSelectedText(canvas, alpha);

		// 将内存中的Icon绘制到View中
		canvas.drawBitmap(iconBitmap, 0, 0, null);
	}

	/**
	 * 准备内存中的Icon
	 */
	private void setupTargetBitmap(int alpha) {
		// 初始化Bitmap,相当于新建一个图片操作层
		iconBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		// 使用此Bitmap初始化Canvas，所以之后在Canvas中的任何绘制，实际上都是绘制到Bitmap中
		iconCanvas = new Canvas(iconBitmap);

		icon.setBounds(iconBounds);
		icon.draw(iconCanvas);

		// 用遮罩画笔按alpha给Icon区域着色
		maskPaint.setAlpha(alpha);
		// With SRC_IN the rectangle replaces the icon's pixels by iconColor at this alpha times
		// the icon's own alpha. At 0 the icon area turns transparent and only the plain icon drawn
		// on the view shows; at 255 it is fully tinted.
		iconCanvas.drawRect(iconBounds, maskPaint);
	}

	/**
	 * 绘制文本
	 */
	private void drawBaseText(Canvas canvas, int alpha) {
		textPaint.setTextSize(textSize);
		textPaint.setColor(0xFF333333);
		// The two label passes' alphas always add up to 255.
		textPaint.setAlpha(255 - alpha);

		canvas.drawText(text, textX, textY, textPaint);
	}

	private void drawSelectedText(Canvas canvas, int alpha) {
		textPaint.setColor(iconColor);
		textPaint.setAlpha(alpha);

		canvas.drawText(text, textX, textY, textPaint);
	}

	public void setIconAlpha(float alpha) {
		this.iconAlpha = alpha;
		invalidateView();
	}

	private void invalidateView() {
		// invalidate is only valid on the main thread; postInvalidate lets setIconAlpha be called
		// from other threads.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	public void setIconColor(int color) {
		// Used by the selected label on the next draw; maskPaint keeps the colour set in the
		// constructor, and no redraw is requested here.
		iconColor = color;
	}

	public void setIcon(int resid) {
		icon = getResources().getDrawable(resid);
		// Before the first measure iconBounds is null, so no redraw is requested yet.
		if (iconBounds != null) {
			invalidateView();
		}
	}

	public void setIcon(Bitmap bitmap) {
		// 不做处理
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
		bundle.putFloat(STATE_ALPHA, iconAlpha);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {

		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			iconAlpha = bundle.getFloat(STATE_ALPHA);
			Parcelable parcelable = bundle.getParcelable(INSTANCE_STATE);

			super.onRestoreInstanceState(parcelable);
		} else {
			super.onRestoreInstanceState(state);
		}

	}

}
