package com.iflytek.utility;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter that drops every piece of the typed text matching a regular expression; with
 * trimming on, surrounding blanks are dropped as well. The default empty pattern drops nothing.
 * InputTextFilter adds a length limit on top.
 */
public class BaseTextFilter implements InputFilter {

    protected String pattern = "";

    protected boolean trimEnabled = false;

    public void setPattern(String pattern) {
        this.pattern = pattern == null ? "" : pattern;
    }

    public void setRegex(String regex) {
        setPattern(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        if (source == null || (pattern.length() == 0 && !trimEnabled)) {
            // null keeps the input as typed
            return null;
        }
        String input = source.subSequence(start, end).toString();
        String output = pattern.length() == 0 ? input
                : Pattern.compile(pattern).matcher(input).replaceAll("");
        if (trimEnabled) {
            output = output.trim();
        }
        return output.equals(input) ? null : output;
    }
}
