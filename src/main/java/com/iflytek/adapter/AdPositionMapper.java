/*
 * Translates positions between a list with ad rows mixed in and the wrapped adapter's own
 * positions.
 */
package com.iflytek.adapter;

public interface AdPositionMapper {

    boolean isAdPosition(int position);
    int toOriginalPosition(int position);
    int getAdjustedCount(int count);
}
