/*
 * Draws a column of text items from an ArrayWheelAdapter, centred on currentItem, with the
 * neighbouring items above and below it. Item height is 2.2 times the text size, and the view's
 * height is that times the visible count. onTouchEvent turns a drag into scrollOffset. Each whole
 * item height of drag steps currentItem through setCurrentItem, which notifies the listener.
 * onDraw reads currentItem and scrollOffset to place every row.
 */
package com.quarorix.in.view.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of text items. The current item sits in the middle row between two lines;
 * dragging moves one item per row height. textSize (px) and visibleItems may be set before the
 * wheel is laid out; values of 0 or below fall back to the defaults.
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final float DEFAULT_TEXT_SIZE_DP = 16f;

	/**
	 * Pixels, read by getTextSizePx; 0 or below means 16 dp scaled by the screen density.
	 */
	int textSize;
	/**
	 * -1 or any value up to 0 makes getVisibleItems use 5.
	 */
	int visibleItems = -1;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private OnWheelChangedListener listener;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private float lastTouchY;
	/**
	 * Drag distance in pixels not yet spent on whole item steps. onDraw adds it to every row's y
	 * so the text follows the finger. It is reset on touch down, on release and in setAdapter.
	 */
	private float scrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#CCCCCC"));
		// At least 1 px, and thicker on dense screens: density 3 gives 3 px.
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// A shrinking adapter pulls currentItem back to its last index, or to 0 when empty. The
		// listener is not told about this move.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public ArrayWheelAdapter<?> getAdapter() {
		return adapter;
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * The index is kept within the items; the listener hears of it only when it changes.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no items the call is ignored and currentItem keeps its value.
		if (count == 0) {
			return;
		}
		// Clamped to the item range: with 3 items, 7 becomes 2 and -1 becomes 0.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			if (listener != null) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int getVisibleItems() {
		return visibleItems > 0 ? visibleItems : DEFAULT_VISIBLE_ITEMS;
	}

	private float getTextSizePx() {
		return textSize > 0 ? textSize : DEFAULT_TEXT_SIZE_DP * getResources().getDisplayMetrics().density;
	}

	private int getItemHeight() {
		// Example: 16 dp at density 2 gives 32 px text, and 32 × 2.2 = 70.4, truncated to 70 px
		// per item.
		return (int) (getTextSizePx() * 2.2f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(getTextSizePx());
		int width;
		// A positive maxLength reserves one text size per character, so 4 characters at 32 px give
		// 128 px. Otherwise the widest item string is measured.
		if (adapter != null && adapter.getMaximumLength() > 0) {
			width = (int) (adapter.getMaximumLength() * getTextSizePx());
		} else {
			float widest = 0;
			for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
				widest = Math.max(widest, textPaint.measureText(adapter.getItem(i)));
			}
			width = (int) widest;
		}
		width += getPaddingLeft() + getPaddingRight();
		// Five rows of 70 px give 350 px plus padding; resolveSize then fits both sizes to the
		// parent's measure specs.
		int height = getItemHeight() * getVisibleItems() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		textPaint.setTextSize(getTextSizePx());
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The ascent is negative, so this shifts the baseline until the text's vertical middle
		// sits on y.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		// One extra row on each side keeps rows that slide in during a drag already drawn. With 5
		// visible rows, half is 3 and rows current-3 to current+3 are tried; out-of-range indexes
		// return null and are skipped.
		int half = getVisibleItems() / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			String text = adapter.getItem(i);
			if (text == null) {
				continue;
			}
			float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
			textPaint.setColor(i == currentItem ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
			canvas.drawText(text, centerX, y + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				scrollOffset = 0;
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				int itemHeight = getItemHeight();
				// Dragging down shows earlier items, dragging up later ones.
				while (scrollOffset >= itemHeight && currentItem > 0) {
					// Each full item height steps one item and leaves the remainder. With 70 px
					// items, an offset of 150 makes two steps and leaves 10. At the first or last
					// item the loop stops and the offset keeps growing.
					scrollOffset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				while (scrollOffset <= -itemHeight && currentItem < adapter.getItemsCount() - 1) {
					scrollOffset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int target = currentItem;
				// A leftover of more than half an item rounds to one more step. With 70 px items,
				// an offset of 40 (more than 35) selects the previous item; setCurrentItem clamps
				// the target at the ends.
				if (scrollOffset > getItemHeight() / 2f) {
					target = currentItem - 1;
				} else if (scrollOffset < -getItemHeight() / 2f) {
					target = currentItem + 1;
				}
				scrollOffset = 0;
				setCurrentItem(target);
				invalidate();
				return true;
		}
		// Other actions, such as a second pointer, get View's default handling.
		return super.onTouchEvent(event);
	}
}
