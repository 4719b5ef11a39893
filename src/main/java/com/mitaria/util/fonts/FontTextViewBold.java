/*
 * Text view that, in every constructor, applies the font chosen in settings through Typefaces.get,
 * forces bold style and adds underlining; setFont swaps the face but keeps bold and underline. The
 * resolved face is held in a static field, so each new instance overwrites the one value that all
 * instances share.
 */
package com.mitaria.util.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextViewBold extends TextView{
	
	private static Typeface mFont;
	
	public FontTextViewBold(Context context) {
        super(context);
        init(context);
    }

    public FontTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontTextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
    	mFont = Typefaces.get(context);
        setTypeface(mFont, Typeface.BOLD);
        // Underline is added to the flags the view already has, anti-aliasing among them.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void setFont(Typeface font) {
    	setTypeface(font, Typeface.BOLD);
    	setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

}
