/*
 * Lets the user pick a note colour, font size and text alignment, then returns them as an activity
 * result. When it is configuring a home-screen widget, it also redraws that widget. onCreate reads
 * the intent to decide widget mode and the widget id. If a saved default configuration exists and
 * the intent does not flag an existing config, it applies the saved values and finishes at once
 * through processOkButton. Otherwise it builds the screen and routes every colour box, radio
 * button and the OK button to onClick, which updates the three selection fields. OK can save them
 * as the default, then calls processOkButton.
 */
package com.mitaria.easypad;

import static com.mitaria.easypad.util.Constants.*;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.mitaria.billing.PurchaseManager;
import com.mitaria.easypad.util.Utils;
import com.mitaria.easypad.widget.QuickNoteWidget;

/**
 * Implements the click listener itself so that one onClick serves every option view; any subclass
 * inherits the whole flow.
 */
public abstract class AbstractQuickNoteConfigure extends Activity implements View.OnClickListener {

	/**
	 * True unless the intent says otherwise; it decides whether the result carries a widget id and
	 * whether the widget is redrawn.
	 */
	private boolean isConfigWidget = true;
	/**
	 * Stays INVALID_APPWIDGET_ID outside widget mode; in widget mode an id that is still invalid
	 * after reading the extras makes the activity finish.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	private CheckBox cbPaper,
	cbDefault,
	cbLight,
	cbPink,
	cbSalmon,
	cbViolet,
	cbYellow,
	cbGreen,
	cbBlue,
	cbRed,
	cbWhite,
	cbAndroid,
	cbTransp,
	cb3d,
	cbPatch,
	cbLightClip,
	cbPinkClip,
	cbDefaultClip,
	
	cbPaper1,
	cbPaper3,
	cbPaper4,
	cbPaper5,
	cbPaper6,
	cbPaper2,
	
	mCbSetDefault;
	
	/**
	 * The colour boxes act as one single-choice group: this holds the one box currently checked,
	 * so each colour click can uncheck it before checking the new box.
	 */
	private CheckBox currentChecked;
	
	private RadioButton rbFontSmall,
	rbFontMedium,
	rbFontLarge,
	rbFontExtraLarge,
	rbTextLeft,
	rbTextCenter,
	rbTextRight;
	
	/**
	 * Starting values: the default colour, small font and centered text.
	 */
	private int selectedNoteColor = NOTE_COLOR_DEFAULT, 
	selectedFontSize = FONT_SIZE_SMALL, selectedTextAlign = TEXT_ALIGN_CENTER;
	
	private ImageButton buttonOk;
	protected SharedPreferences mSharedPrefs;	

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        // The same preferences are written by processSetDefaultConfig and read back below to
        // decide on the shortcut.
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing extra counts as true, so a launch from the widget host without this flag is
        // treated as widget configuration.
        isConfigWidget = getIntent().getBooleanExtra(EXTRA_IS_CONFIG_WIDGET, true);

        if (isConfigWidget) {
          // Set the result to CANCELED.  This will cause the widget host to cancel
          // out of the widget placement if they press the back button.
          setResult(RESULT_CANCELED);


          // Find the widget id from the intent.

          Intent intent = getIntent();
          Bundle extras = intent.getExtras();
          if (extras != null) {
              mAppWidgetId = extras.getInt(
                      AppWidgetManager.EXTRA_APPWIDGET_ID,
                      AppWidgetManager.INVALID_APPWIDGET_ID);
          }
          // If they gave us an intent without the widget id, just bail.

          if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
              // finish() only asks for the activity to close; onCreate still runs to its end.
              finish();
          }
        }

        
        boolean isConfigExisting = getIntent().getBooleanExtra(EXTRA_IS_CONFIG_EXISTING, false);
        // Set only by processSetDefaultConfig, once the user has ticked the set-as-default box and
        // pressed OK.
        boolean isDefaultConfig = mSharedPrefs.getBoolean(PREF_DEFAULT_NOTE_CONFIG, false);

        // Example: a default was saved earlier and the intent lacks EXTRA_IS_CONFIG_EXISTING, so
        // the saved values are used and processOkButton finishes without user input; with the
        // extra set to true the screen is shown instead.
        if (isDefaultConfig && !isConfigExisting) {
            	    
    	    // The layout preference holds the colour index written by processSetDefaultConfig, not
    	    // the combined layout position, so it maps straight back to selectedNoteColor.
    	    selectedNoteColor = mSharedPrefs.getInt(PREF_DEFAULT_NOTE_CONFIG_LAYOUT, DEFAULT_NOTE_LAYOUT);
    	    selectedFontSize = mSharedPrefs.getInt(PREF_DEFAULT_NOTE_CONFIG_FONT_SIZE, DEFAULT_FONT_SIZE);
    	    selectedTextAlign = mSharedPrefs.getInt(PREF_DEFAULT_NOTE_CONFIG_TEXT_ALIGN, DEFAULT_TEXT_ALIGN);
    	    
        	// Runs before setContentView; this works because processOkButton touches no views,
        	// only the selection fields and the widget id.
        	processOkButton();
        }

        
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appwidget_configure);
        
        mCbSetDefault = (CheckBox) findViewById(R.id.cb_set_as_default);
                
        cbDefault = (CheckBox) findViewById(R.id.cb_color_default);
        cbDefault.setOnClickListener(this);
        // Matches the initial selectedNoteColor, so the checked box and the stored index
        // agree before any click.
        cbDefault.setChecked(true);
        currentChecked = cbDefault;
        
        cbLight = (CheckBox) findViewById(R.id.cb_color_light);
        cbLight.setOnClickListener(this);
        
        cbPink = (CheckBox) findViewById(R.id.cb_color_pink);
        cbPink.setOnClickListener(this);
        
        cbSalmon = (CheckBox) findViewById(R.id.cb_color_salmon);
        cbSalmon.setOnClickListener(this);
        
        cbViolet = (CheckBox) findViewById(R.id.cb_color_violet);
        cbViolet.setOnClickListener(this);
        
        cbYellow = (CheckBox) findViewById(R.id.cb_color_yellow);
        cbYellow.setOnClickListener(this);
        
        cbGreen = (CheckBox) findViewById(R.id.cb_color_green);
        cbGreen.setOnClickListener(this);
        
        cbBlue = (CheckBox) findViewById(R.id.cb_color_blue);
        cbBlue.setOnClickListener(this);
        
        cbRed = (CheckBox) findViewById(R.id.cb_color_red);
        cbRed.setOnClickListener(this);
        
        cbWhite = (CheckBox) findViewById(R.id.cb_color_white);
        cbWhite.setOnClickListener(this);
        
        cbAndroid = (CheckBox) findViewById(R.id.cb_color_android);
        cbAndroid.setOnClickListener(this);
        
        cbTransp = (CheckBox) findViewById(R.id.cb_color_transp);
        cbTransp.setOnClickListener(this);
        
        cb3d = (CheckBox) findViewById(R.id.cb_color_note_3d);
        cb3d.setOnClickListener(this);
        
        cbPatch = (CheckBox) findViewById(R.id.cb_color_patch);
        cbPatch.setOnClickListener(this);
        
        cbPaper = (CheckBox) findViewById(R.id.cb_color_paper);
        cbPaper.setOnClickListener(this);
        
        cbDefaultClip = (CheckBox) findViewById(R.id.cb_color_default_clip);
        cbDefaultClip.setOnClickListener(this);
        
        cbLightClip = (CheckBox) findViewById(R.id.cb_color_light_clip);
        cbLightClip.setOnClickListener(this);
        
        cbPinkClip = (CheckBox) findViewById(R.id.cb_color_pink_clip);
        cbPinkClip.setOnClickListener(this);
        
        cbPaper1 = (CheckBox) findViewById(R.id.cb_color_paper1);
        cbPaper1.setOnClickListener(this);
        
        cbPaper2 = (CheckBox) findViewById(R.id.cb_color_paper2);
        cbPaper2.setOnClickListener(this);
        
        cbPaper3 = (CheckBox) findViewById(R.id.cb_color_paper3);
        cbPaper3.setOnClickListener(this);
        
        cbPaper4 = (CheckBox) findViewById(R.id.cb_color_paper4);
        cbPaper4.setOnClickListener(this);
        
        cbPaper5 = (CheckBox) findViewById(R.id.cb_color_paper5);
        cbPaper5.setOnClickListener(this);
        
        cbPaper6 = (CheckBox) findViewById(R.id.cb_color_paper6);
        cbPaper6.setOnClickListener(this);
        
        buttonOk = (ImageButton) findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(this);
        
        rbFontSmall = (RadioButton) findViewById(R.id.radio_text_small);
        rbFontSmall.setOnClickListener(this);
        
        rbFontMedium = (RadioButton) findViewById(R.id.radio_text_medium);
        rbFontMedium.setOnClickListener(this);
        
        rbFontLarge = (RadioButton) findViewById(R.id.radio_text_large);
        rbFontLarge.setOnClickListener(this);
        
        rbFontExtraLarge = (RadioButton) findViewById(R.id.radio_text_extra_large);
        rbFontExtraLarge.setOnClickListener(this);
        
        rbTextLeft = (RadioButton) findViewById(R.id.radio_text_left);
        rbTextLeft.setOnClickListener(this);
        
        rbTextCenter = (RadioButton) findViewById(R.id.radio_text_center);
        rbTextCenter.setOnClickListener(this);
        
        rbTextRight = (RadioButton) findViewById(R.id.radio_text_right);
        rbTextRight.setOnClickListener(this);
        
        // Premium users see a scroll hint that the handler hides after 5000 ms; the other branch
        // hides the pro colour rows and the extra-large font choice.
        if(PurchaseManager.isPremiumVersion(getApplicationContext())){
        	mImgHintScroll = (ImageView)findViewById(R.id.img_hint_scroll);
    		if (mImgHintScroll != null){
    			mImgHintScroll.setVisibility(View.VISIBLE);
    			mHandlerCountdown.sendEmptyMessageDelayed(0, 5000);
    		}        	
        }else{
        	// hide pro content
        	View vPro1 = findViewById(R.id.tr_pro_colors1);
        	View vPro2 = findViewById(R.id.tr_pro_colors2);
        	View vPro3 = findViewById(R.id.tr_pro_colors3);
        	View vPro4 = findViewById(R.id.tr_pro_colors4);
        	View vPro5 = findViewById(R.id.tr_pro_colors5);
        	View vPro6 = findViewById(R.id.tr_pro_colors6);
            
            if (vPro1 != null){vPro1.setVisibility(View.GONE);}
            if (vPro2 != null){vPro2.setVisibility(View.GONE);}
            if (vPro3 != null){vPro3.setVisibility(View.GONE);}
            if (vPro4 != null){vPro4.setVisibility(View.GONE);}
            if (vPro5 != null){vPro5.setVisibility(View.GONE);}
            if (vPro6 != null){vPro6.setVisibility(View.GONE);}
            
            // With this radio hidden, a click cannot select FONT_SIZE_EXTRA_LARGE.
            rbFontExtraLarge.setVisibility(View.GONE);
            findViewById(R.id.tv_text_extra_large).setVisibility(View.GONE);
        }
        

        if (isConfigWidget) {
          
          // Find the widget id from the intent.

          Intent intent = getIntent();
          Bundle extras = intent.getExtras();
          if (extras != null) {
              mAppWidgetId = extras.getInt(
                      AppWidgetManager.EXTRA_APPWIDGET_ID,
                      AppWidgetManager.INVALID_APPWIDGET_ID);
          }
          // If they gave us an intent without the widget id, just bail.

          if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
              finish();
          }
        }
	}

	/**
	 * Dispatches on the clicked view's id. Colour cases store the index and move the check mark.
	 * Radio cases only store the value and leave the checked state to the views. The OK case
	 * finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		// Colour boxes map to the NOTE_COLOR_* indices. The indices are saved as the default
		// configuration, so renumbering them changes the meaning of defaults that are already
		// saved.
		switch (v.getId()){		
		case R.id.cb_color_default:
			selectedNoteColor = NOTE_COLOR_DEFAULT;
			// Unchecking the old box before checking the new one keeps exactly one box checked.
			// Example: clicking the box that is already checked first toggles it off, then these
			// lines set it false and true again, so it stays checked.
			currentChecked.setChecked(false);
			currentChecked = cbDefault;			
			currentChecked.setChecked(true);			
			break;
		
		case R.id.cb_color_light:
			selectedNoteColor = NOTE_COLOR_LIGHT;
			currentChecked.setChecked(false);
			currentChecked = cbLight;			
			currentChecked.setChecked(true);
			break;
			
		case R.id.cb_color_pink:
			selectedNoteColor = NOTE_COLOR_PINK;
			currentChecked.setChecked(false);
			currentChecked = cbPink;			
			currentChecked.setChecked(true);
			break;

		case R.id.cb_color_salmon:
			selectedNoteColor = NOTE_COLOR_SALMON;
			currentChecked.setChecked(false);
			currentChecked = cbSalmon;			
			currentChecked.setChecked(true);
			break;
			
		case R.id.cb_color_violet:
			selectedNoteColor = NOTE_COLOR_VIOLET;
			currentChecked.setChecked(false);
			currentChecked = cbViolet;			
			currentChecked.setChecked(true);
			break;			
			
		// Same steps in another order: the field is set last, and the outcome is the same.
		case R.id.cb_color_yellow:			
			currentChecked.setChecked(false);			
			currentChecked = cbYellow;
			currentChecked.setChecked(true);
			
			selectedNoteColor = NOTE_COLOR_YELLOW;			
			break;
			
		case R.id.cb_color_green:
			selectedNoteColor = NOTE_COLOR_GREEN;
			currentChecked.setChecked(false);
			currentChecked = cbGreen;			
			currentChecked.setChecked(true);
			break;			
			
		case R.id.cb_color_blue:
			selectedNoteColor = NOTE_COLOR_BLUE;
			currentChecked.setChecked(false);			
			currentChecked = cbBlue;
			currentChecked.setChecked(true);
			break;			

		case R.id.cb_color_red:
			selectedNoteColor = NOTE_COLOR_RED;
			currentChecked.setChecked(false);			
			currentChecked = cbRed;
			currentChecked.setChecked(true);
			break;
			
		case R.id.cb_color_white:			
			currentChecked.setChecked(false);			
			currentChecked = cbWhite;
			currentChecked.setChecked(true);
			
			selectedNoteColor = NOTE_COLOR_WHITE;			
			break;
			
		case R.id.cb_color_android:
						
			currentChecked.setChecked(false);			
			currentChecked = cbAndroid;
			currentChecked.setChecked(true);
			
			selectedNoteColor = NOTE_COLOR_ANDROID;
			break;

		case R.id.cb_color_transp:
						
			currentChecked.setChecked(false);			
			currentChecked = cbTransp;
			currentChecked.setChecked(true);
			
			selectedNoteColor = NOTE_COLOR_TRANSP;
			break;	
			
		case R.id.cb_color_note_3d:
						
			currentChecked.setChecked(false);			
			currentChecked = cb3d;
			currentChecked.setChecked(true);
			
			selectedNoteColor = NOTE_COLOR_3D;
			break;
			
		case R.id.cb_color_patch:
						
			currentChecked.setChecked(false);			
			currentChecked = cbPatch;
			currentChecked.setChecked(true);
			
			selectedNoteColor = NOTE_COLOR_PATCH;
			break;
			
		case R.id.cb_color_paper:
			
			currentChecked.setChecked(false);			
			currentChecked = cbPaper;
			currentChecked.setChecked(true);
			
			selectedNoteColor = NOTE_COLOR_PAPER;
			break;
			
		case R.id.cb_color_default_clip:
			selectedNoteColor = NOTE_COLOR_DEFAULT_CLIP;
			currentChecked.setChecked(false);
			currentChecked = cbDefaultClip;			
			currentChecked.setChecked(true);
			break;			

		case R.id.cb_color_light_clip:
			selectedNoteColor = NOTE_COLOR_LIGHT_CLIP;
			currentChecked.setChecked(false);
			currentChecked = cbLightClip;			
			currentChecked.setChecked(true);
			break;			
			
		case R.id.cb_color_pink_clip:
			selectedNoteColor = NOTE_COLOR_PINK_CLIP;
			currentChecked.setChecked(false);
			currentChecked = cbPinkClip;			
			currentChecked.setChecked(true);
			break;
			
		case R.id.cb_color_paper1:			
			selectedNoteColor = NOTE_COLOR_PAPER1;
			currentChecked.setChecked(false);
			currentChecked = cbPaper1;			
			currentChecked.setChecked(true);
			break;			
		
		case R.id.cb_color_paper2:					
			selectedNoteColor = NOTE_COLOR_PAPER2;
			currentChecked.setChecked(false);
			currentChecked = cbPaper2;			
			currentChecked.setChecked(true);
			break;						
			
		case R.id.cb_color_paper3:			
			selectedNoteColor = NOTE_COLOR_PAPER3;
			currentChecked.setChecked(false);
			currentChecked = cbPaper3;			
			currentChecked.setChecked(true);
			break;			
		
		case R.id.cb_color_paper4:			
			selectedNoteColor = NOTE_COLOR_PAPER4;
			currentChecked.setChecked(false);
			currentChecked = cbPaper4;			
			currentChecked.setChecked(true);
			break;			

		case R.id.cb_color_paper5:			
			selectedNoteColor = NOTE_COLOR_PAPER5;
			currentChecked.setChecked(false);
			currentChecked = cbPaper5;			
			currentChecked.setChecked(true);
			break;			
		
		case R.id.cb_color_paper6:			
			selectedNoteColor = NOTE_COLOR_PAPER6;
			currentChecked.setChecked(false);
			currentChecked = cbPaper6;			
			currentChecked.setChecked(true);
			break;			
		
		case R.id.radio_text_left:
			selectedTextAlign = TEXT_ALIGN_LEFT;
			break;
			
		case R.id.radio_text_center:
			selectedTextAlign = TEXT_ALIGN_CENTER;
			break;
		
		case R.id.radio_text_right:
			selectedTextAlign = TEXT_ALIGN_RIGHT;
			break;
		
		case R.id.radio_text_small:
			selectedFontSize = FONT_SIZE_SMALL;
			break;
		
		case R.id.radio_text_medium:			
			selectedFontSize = FONT_SIZE_MEDIUM;
			break;
		
		case R.id.radio_text_large:			
			selectedFontSize = FONT_SIZE_LARGE;
			break;
		
		case R.id.radio_text_extra_large:			
			selectedFontSize = FONT_SIZE_EXTRA_LARGE;
			break;

		
		// The default is saved before processOkButton, because that method finishes the activity.
		case R.id.button_ok:
			if(mCbSetDefault.isChecked()){
				processSetDefaultConfig();
			}
			processOkButton();			
			break;	
		}
	}
	
	/**
	 * Builds the result intent and ends the activity. Utils.getLayoutPosByParams merges colour,
	 * font size and alignment into one layout position. Font size and alignment are also sent as
	 * separate extras, so the receiver gets both forms.
	 */
	private void processOkButton(){
		
		int selectedLayoutPos = Utils.getLayoutPosByParams(selectedNoteColor, selectedFontSize, selectedTextAlign);
		
		Intent resultValue = new Intent();
		resultValue.putExtra(EXTRA_NOTE_LAYOUT, selectedLayoutPos);
		
		resultValue.putExtra(EXTRA_FONT_SIZE, selectedFontSize);
		resultValue.putExtra(EXTRA_TEXT_ALIGN, selectedTextAlign);

		setResult(Activity.RESULT_OK, resultValue);

		
		
	    if (isConfigWidget) {
		  // Only in widget mode does the result name the widget, and only then is the widget
		  // redrawn here with the chosen values.
		  resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		  QuickNoteWidget.updateAppWidget(this, mAppWidgetId, selectedLayoutPos, selectedFontSize, selectedTextAlign);
	    }
		
		// Runs in both modes, so every path through this method closes the screen.
		finish();
	}
	
	/**
	 * Stores the raw colour index, font size and alignment under the default keys. It also sets
	 * the flag that makes later launches skip the screen. commit() writes synchronously before
	 * returning.
	 */
	private void processSetDefaultConfig(){
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putBoolean(PREF_DEFAULT_NOTE_CONFIG, true);
		
	    editor.putInt(PREF_DEFAULT_NOTE_CONFIG_LAYOUT, selectedNoteColor);
	    editor.putInt(PREF_DEFAULT_NOTE_CONFIG_FONT_SIZE, selectedFontSize);
	    editor.putInt(PREF_DEFAULT_NOTE_CONFIG_TEXT_ALIGN, selectedTextAlign);
		
		editor.commit();
	}

	
	/**
	 * Any message hides the hint if it is still visible. The only message is sent from the premium
	 * branch of onCreate, 5000 ms after the hint is shown.
	 */
	private Handler mHandlerCountdown = new Handler() {
		public void handleMessage(Message msg) {
			if (mImgHintScroll != null && mImgHintScroll.getVisibility() == View.VISIBLE){
				mImgHintScroll.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Assigned only in the premium branch; otherwise it stays null, which the handler checks
	 * before use.
	 */
	private ImageView mImgHintScroll;
	 

}
