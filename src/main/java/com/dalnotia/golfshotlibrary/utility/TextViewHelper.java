/*
 * Fits a TextView's text into its fixed width, optionally switching to a bundled Chalet typeface
 * first. ChaletText applies the typeface and a size bump only when isChaletReady accepts every
 * character, then always runs AutoSizeText. AutoSizeText measures the widest line and shrinks the
 * text size in proportion. The typeface is loaded once, from the application's assets, when the
 * class is first used.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewHelper 
{
    private static Typeface typeFace = Typeface.createFromAsset(GolfshotGPSApplication.getSharedApplication().getAssets(),
            "fonts/ChaletComprimeMilanSixty.ttf");
    private final static String VALID_CHALET_CHARS =
            "***************         *******************************************************************************               *               *  ***** ******************************************************************************** ********                                                 *               **               **            **                      *    **                   *     ";

    /**
     * Only compares each character's code against the table's length. A code at or past that
     * length rejects the whole text, and empty text passes.
     */
    private static boolean isChaletReady(TextView textView)
    {
        boolean ready = true;

        CharSequence text = textView.getText();

        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);

            if (c >= TextViewHelper.VALID_CHALET_CHARS.length())
            {
                ready = false;
                break;
            }
        }

        return ready;
    }

    public static void AutoSizeText(TextView textView)
    {
        final Paint paint = new Paint();
        paint.setTypeface(textView.getTypeface());
        paint.setTextSize(textView.getTextSize());
        paint.setTextScaleX(textView.getTextScaleX());

        float widestTextSize = 0;

        // CRLF becomes LF before splitting, so each line is measured on its own.
        String[] lines = textView.getText().toString().replace("\r\n", "\n")
                .split("\n");
        for (int i = 0; i < lines.length; i++) 
        {
            float textWidth = paint.measureText(lines[i]);
            if (textWidth > widestTextSize)
            {
                widestTextSize = textWidth;
            }
        }

        if (widestTextSize > 0) 
        {
            // Uses the layout width only, so MATCH_PARENT and WRAP_CONTENT, both negative, give a
            // non-positive width and leave the size alone. Layout params must already be set.
            float viewWidth =
                    textView.getLayoutParams().width - textView.getPaddingLeft()
                            - textView.getPaddingRight();
            if (viewWidth > 0) {
                float diff = widestTextSize - viewWidth;
                if (diff > 0) 
                {
                    // Scales linearly: 40 px text whose widest line is 300 px, in a 240 px view,
                    // becomes 40 * 240 / 300 = 32 px.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            textView.getTextSize() * (viewWidth / widestTextSize));
                }
            }
        }
    }
	
	public static void ChaletText(TextView textView)
	{
		// The default 1.1 turns, for example, 20 px text into 22 px.
		ChaletText(textView, 1.1f);
	}
	
	public static void ChaletText(TextView textView, float sizeMultiplier)
	{
		// Only switch to the Chalet font if it supports every character in the text
		if (isChaletReady(textView))
		{
			textView.setTypeface(typeFace);
			textView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					textView.getTextSize() * sizeMultiplier);
		}

        // Runs after the font switch so that measuring uses the new typeface and size. It also
        // runs when the switch was skipped.
        AutoSizeText(textView);
	}
}
