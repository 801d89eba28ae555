/*
 * Input filter that caps text length and strips characters matched by the inherited pattern.
 * filter measures the existing text in the unit chosen by countMode and rejects any insertion once
 * that text is at or over maxLength. Otherwise it cleans the new text, appends it to the existing
 * text, truncates the whole, then strips the existing text back off, so only the part that fits is
 * returned. dstart and dend are not consulted. Toasts warn about the limit while tipEnabled is
 * set.
 */
package com.iflytek.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.widget.Toast;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.common.utils.TextLengthUtils;
import com.iflytek.voiceshow.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入过滤器，主要用于控制输入大小
 */
public class InputTextFilter extends BaseTextFilter {

    /**
     * 最大输入大小，默认10个字符
     */
    protected int maxLength = 10;

    /**
     * 字符计数模式，默认字节，其他可允许
     */
    protected int countMode = 2;

    /**
     * 是否启用超过最大长度提示
     */
    private boolean tipEnabled = true;

    /**
     * 上下文
     */
    protected Context context;

    public InputTextFilter(Context context) {
        this.context = context;
        // tipHandler is a field initializer, so it already exists here, bound to the constructing
        // thread's Looper. Half a second later it sets tipEnabled to true, overriding any
        // setTipEnabled(false) made before then.
        tipHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * 设置超过最大值时是否有提示
     */
    public void setTipEnabled(boolean enabled) {
        this.tipEnabled = enabled;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        String dText = "";
        if (dest != null) {
            dText = dest.toString();
        }
        if (source == null) {
            source = "";
        }
        String newString = "";
        // Returning an empty string drops the whole insertion. Over the limit the tip shows on
        // every call, but at the limit only when the source has length.
        int curLength = countLength(dText);
        // 已经超过限定，无法再输入
        if (curLength > maxLength) {
            if (tipEnabled) {
                String warn = String.format(context.getString(R.string.max_input_tip), maxLength);
                Toast.makeText(context, warn, Toast.LENGTH_SHORT).show();
            }
            newString = "";
            return newString;
        }
        // 已经达到限定，无法再输入
        else if (curLength == maxLength) {
            if (tipEnabled && countLength(source.toString()) > 0) {
                // 提示限定字符数
                String warn = String.format(context.getString(R.string.max_input_tip), maxLength);
                Toast.makeText(context, warn, Toast.LENGTH_SHORT).show();
            }
            newString = "";
            return newString;
        }

        // 先去掉不需要的字符
        String inputText = source.toString();
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(inputText);
        if (trimEnabled) {
            inputText = m.replaceAll("").trim();
        } else {
            inputText = m.replaceAll("");
        }
        // For example, with maxLength 10 in byte mode, dest "abcdefgh" and source "xyz", the
        // combined 11 bytes truncate to "abcdefghxy", and removing dest leaves "xy". A blank
        // combined string becomes empty.
        newString = dest.toString() + inputText;
        newString = truncate(newString, maxLength);
        newString = newString.replaceFirst(Pattern.quote(dest.toString()), "");

        return newString;
    }

    /**
     * 计算字符长度
     */
    private int countLength(String text) {
        int length;
        // countMode 1 counts with getChineseCharCount, 2 (the default) by byte length, and any
        // other value by String.length().
        if (countMode == 1) {
            length = TextLengthUtils.getChineseCharCount(text);
        } else if (countMode == 2) {
            length = TextLengthUtils.getByteLength(text);
        } else {
            length = text.length();
        }
        return length;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * 对文本进行截断
     */
    protected String truncate(String inputText, int maxLength) {
        String returnString = inputText;
        if (StringUtils.isBlank(returnString)) {
            returnString = "";
        } else if (countLength(returnString) > maxLength) {
            if (tipEnabled) {
                String warn = String.format(context.getString(R.string.max_input_tip), this.maxLength);
                Toast.makeText(context, warn, Toast.LENGTH_SHORT).show();
            }
            // Removes one code point at a time from the end, so surrogate pairs stay whole. The
            // stop test uses getByteLength.
            while (true) {
                returnString = returnString.substring(0,
                        returnString.offsetByCodePoints(returnString.length(), -1));
                if (TextLengthUtils.getByteLength(returnString) <= maxLength) {
                    break;
                }
            }
        }
        return returnString;
    }


    private Handler tipHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    InputTextFilter.this.tipEnabled = true;
                    break;
            }
        }

    };
}
