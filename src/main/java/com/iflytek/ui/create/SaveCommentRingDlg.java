package com.iflytek.ui.create;

/**
 * Save step of a comment ring; only its listener is used, by the record screen.
 */
public class SaveCommentRingDlg {

    /**
     * Told how saving a work ended: with its audio URL and name, cancelled, or failed.
     */
    public interface OnSaveEventListener {
        void onSaveComplte(String audioUrl, String name);

        void onSaveCannel(String audioUrl);

        void onSaveError();
    }
}
