/*
 * Guards an activity behind a numeric PIN prompt. While the shared flag is set, requestPincode
 * covers the screen with the hideContents view and shows a modal dialog. A matching entry clears
 * the flag and uncovers the view, a wrong one opens a fresh dialog, and Cancel finishes the
 * activity. requestPinNextTime sets the flag again so that the next requestPincode call prompts.
 */
package com.mitaria.easypad.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mitaria.easypad.R;

public class PinCode {
	
	/**
	 * Static, so every activity in the process shares it. It starts true so the first call
	 * prompts, and only a correct PIN sets it to false.
	 */
	private static boolean REQUEST_PIN = true;
	
	public final static void requestPinNextTime()
	{
		REQUEST_PIN = true;		
	}
	
	public final static boolean isRequestPinNextTime()
	{
		return REQUEST_PIN;
	}
	
	public static void requestPincode(final Activity act, final String hint, final String pinCode) 
	{
		if (REQUEST_PIN) {
			// Covers the contents before the dialog appears, so they stay hidden until the right
			// PIN is entered.
			View hc = act.findViewById(R.id.hideContents);
			
			if (hc.getVisibility() != View.VISIBLE) {
				hc.setVisibility(View.VISIBLE);
			}
									
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
			
			final AlertDialog alert = alertBuilder.create();
			
			try {
				Window dialogWindow = alert.getWindow(); 
	            // Clearing these flags lets the dialog window take input-method focus, so the soft
	            // keyboard requested on the next line can appear for the EditText.
	            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	                                  | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Back cannot dismiss the dialog; it closes only through its buttons.
			alert.setCancelable(false);			

			alert.setTitle(act.getString(R.string.login));
			
			final EditText input = new EditText(act);
			input.setHint(hint);
			input.setSingleLine();
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			input.setImeOptions(EditorInfo.IME_ACTION_GO);
			input.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) 
			    {
					boolean processed = false;
			        // Enter submits on key down only, so one press fires once, and it runs the
			        // same check as tapping OK.
			        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			        	alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			        	processed = true;
			        }
			        return processed;
			    }
			});
			
			alert.setView(input);
			
			alert.setButton(DialogInterface.BUTTON_POSITIVE, act.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int whichButton) {
							
							String value = input.getText().toString();
														
							if (value.equals(pinCode)) {								
								REQUEST_PIN = false;
								act.findViewById(R.id.hideContents).setVisibility(View.GONE);
							}
							else {
								// A wrong PIN opens a new dialog with the wrong-PIN hint, while
								// the flag stays set and the contents stay covered.
								requestPincode(act, act.getString(R.string.wrong_pin), pinCode);
							}
							dialog.dismiss();
						}
					}
					);

			alert.setButton(DialogInterface.BUTTON_NEGATIVE, act.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// Leaving without a PIN closes the activity instead of uncovering it.
							act.finish();							
						}
					}
					);

			alert.show();			
		}
	}
}
