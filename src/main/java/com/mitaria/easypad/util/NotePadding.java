package com.mitaria.easypad.util;

/**
 * Padding of one note design, in pixels before the density reduction.
 */
public class NotePadding {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public NotePadding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
