package com.iflytek.ui.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Counts and download progress as the ring lists show them, at the unit boundaries. */
public class FormattersTest {

    @Test
    public void countsSwitchToWanAndYiWithOneCutDecimal() {
        assertEquals("0", CountFormatter.format(-5));
        assertEquals("9999", CountFormatter.format(9999));
        assertEquals("1万", CountFormatter.format(10000));
        assertEquals("1.2万", CountFormatter.format(12999));
        assertEquals("9999.9万", CountFormatter.format(99999999));
        assertEquals("1亿", CountFormatter.format(100000000));
        assertEquals("2.5亿", CountFormatter.formatCount(250000000L));
    }

    @Test
    public void countTextFromTheServer() {
        assertEquals("1.5万", CountFormatter.formatCount(" 15000 "));
        assertEquals("0", CountFormatter.formatCount(null));
        assertEquals("0", CountFormatter.format(""));
        assertEquals("1.2万", CountFormatter.format("1.2万"));
    }

    @Test
    public void progressIsAWholePercentWithinBounds() {
        assertEquals("0%", ProgressFormatter.formatProgress(0, 100));
        assertEquals("25%", ProgressFormatter.formatProgress(300, 1200));
        assertEquals("0%", ProgressFormatter.formatProgress(50, 0));
        assertEquals("100%", ProgressFormatter.format(1300, 1200).toString());
        assertEquals("99%", ProgressFormatter.formatProgress(Integer.MAX_VALUE - 1, Integer.MAX_VALUE));
    }
}
