/*
 * Stand-in for the mColorPicker library's ColorPickerDialog: an AlertDialog in which the user
 * picks a colour with alpha, red, green and blue sliders over a swatch. The caller adds the
 * buttons with AlertDialog's own setButton and setButton2.
 */
package afzkl.development.mColorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

	private static final String[] CHANNELS = { "Alpha", "Red", "Green", "Blue" };

	/**
	 * Alpha, red, green and blue, in that order.
	 */
	private final SeekBar[] mBars = new SeekBar[CHANNELS.length];
	private final TextView[] mLabels = new TextView[CHANNELS.length];
	private final View mSwatch;

	public ColorPickerDialog(Context context, int initialColor, String title) {
		super(context);
		setTitle(title);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 10, 20, 10);
		mSwatch = new View(context);
		layout.addView(mSwatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
		int[] values = { Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor) };
		for (int i = 0; i < CHANNELS.length; i++) {
			mLabels[i] = new TextView(context);
			mLabels[i].setText(CHANNELS[i]);
			layout.addView(mLabels[i]);
			mBars[i] = new SeekBar(context);
			mBars[i].setMax(255);
			mBars[i].setProgress(values[i]);
			mBars[i].setOnSeekBarChangeListener(this);
			layout.addView(mBars[i]);
		}
		setView(layout);
		mSwatch.setBackgroundColor(getColor());
	}

	public void setAlphaSliderVisible(boolean visible) {
		mLabels[0].setVisibility(visible ? View.VISIBLE : View.GONE);
		mBars[0].setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getColor() {
		return Color.argb(mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress(), mBars[3].getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mSwatch.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
