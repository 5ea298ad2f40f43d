package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

/**
 * The letter bar at the side of a contact list: the letters stand from top to bottom, a touch or
 * drag on it reports the letter under the finger, and the letter of the list's top row is
 * highlighted. Letters without contacts (when an index is set) are drawn pale.
 */
public class QuickAlphabeticBar extends View {

	private static final String[] DEFAULT_LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private String[] letters = DEFAULT_LETTERS;
	private Map<String, Integer> letterIndex;
	private String selectedLetter;
	private int touchedPosition = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener touchingListener;
	private OnLetterChangedListener letterListener;

	public QuickAlphabeticBar(Context context) {
		super(context);
		init();
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setLetters(String[] letters) {
		this.letters = letters == null ? DEFAULT_LETTERS : letters;
		invalidate();
	}

	/** The first list position of each letter; letters not in it are drawn pale. */
	public void setLetterIndex(Map<String, Integer> index) {
		this.letterIndex = index;
		invalidate();
	}

	public void setAlphaIndexer(Map<String, Integer> index) {
		setLetterIndex(index);
	}

	public void setSelectedLetter(String letter) {
		this.selectedLetter = letter == null ? null : letter.toUpperCase();
		invalidate();
	}

	public void setCurrentLetter(String letter) {
		setSelectedLetter(letter);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.touchingListener = listener;
	}

	public void setOnLetterChangedListener(OnLetterChangedListener listener) {
		this.letterListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < letters.length; i++) {
			String letter = letters[i];
			boolean selected = i == touchedPosition || letter.equalsIgnoreCase(selectedLetter);
			boolean present = letterIndex == null || letterIndex.containsKey(letter);
			paint.setColor(selected ? Color.parseColor("#FF9900") : present ? Color.parseColor("#666666")
					: Color.parseColor("#CCCCCC"));
			paint.setFakeBoldText(selected);
			float y = getPaddingTop() + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(letter, x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touchedPosition = -1;
			invalidate();
			if (letterListener != null) {
				letterListener.onLetterReleased();
			}
			if (touchingListener != null) {
				touchingListener.onTouchingLetterEnd();
			}
			return true;
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0 || letters.length == 0) {
			return true;
		}
		int position = (int) ((event.getY() - getPaddingTop()) / height * letters.length);
		position = Math.max(0, Math.min(letters.length - 1, position));
		if (position != touchedPosition) {
			touchedPosition = position;
			String letter = letters[position];
			if (touchingListener != null) {
				touchingListener.onTouchingLetterChanged(letter);
			}
			if (letterListener != null) {
				letterListener.onLetterChanged(letter);
			}
			invalidate();
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);

		void onTouchingLetterEnd();
	}

	public interface OnLetterChangedListener {
		void onLetterChanged(String letter);

		void onLetterReleased();
	}
}
