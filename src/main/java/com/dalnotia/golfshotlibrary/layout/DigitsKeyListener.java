package com.dalnotia.golfshotlibrary.layout;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

/**
 * Key listener of the handicap fields: digits and '.', with one '+' or '-' allowed only as the
 * first character, which is what Player.setHandicapText parses.
 */
public class DigitsKeyListener extends NumberKeyListener {

    private static final char[] ACCEPTED = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', '+', '-'};

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence accepted = super.filter(source, start, end, dest, dstart, dend);
        CharSequence text = accepted != null ? accepted : source.subSequence(start, end);
        // A sign may stand only at the start, and only when the text after the edit holds none
        // there already.
        boolean signAfter = dend < dest.length() && (dest.charAt(dend) == '+' || dest.charAt(dend) == '-');
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c == '+' || c == '-') && (dstart + kept.length() > 0 || signAfter)) {
                continue;
            }
            kept.append(c);
        }
        return accepted == null && kept.length() == text.length() ? null : kept;
    }
}
