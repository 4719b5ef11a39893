package com.mitaria.easypad.util;

/*
 * ExtendedCheckBox class. Holds a text and its checked state, so that
 * checkable items can be kept and sorted by their text.
 */
public class ExtendedCheckBox implements Comparable<ExtendedCheckBox> {
	private String mText = "";
	private boolean mChecked;
	
	public ExtendedCheckBox(String text, boolean checked) {
		mText = text;
		mChecked = checked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	public boolean getChecked() {
		return mChecked;
	}
	
	public String getText() {
		return mText;
	}
	
	public void setText(String val) {
		mText = val;
	}
	
	/**
	 * Orders by text only, case-sensitive, and ignores the checked state. A null text here throws
	 * IllegalArgumentException, and a null text on the other side throws from String.compareTo.
	 */
	@Override
	public int compareTo(ExtendedCheckBox object) {
		if (mText != null) {
			return mText.compareTo(object.getText());
		} else {
			throw new IllegalArgumentException();
		}
	}
}
