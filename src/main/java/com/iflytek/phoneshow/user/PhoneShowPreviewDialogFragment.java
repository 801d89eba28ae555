package com.iflytek.phoneshow.user;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phresanduser.R;

/**
 * Previews a show (argument "key_show_bean"): its picture and its name.
 */
public class PhoneShowPreviewDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.psres_show_preview, container, false);
        NetShowBean show = getArguments() != null ? (NetShowBean) getArguments().getSerializable("key_show_bean") : null;
        if (show != null) {
            ((TextView) root.findViewById(R.id.ps_preview_name)).setText(show.name);
            com.daimajia.slider.library.c.a.d((SimpleDraweeView) root.findViewById(R.id.ps_preview_image), show.poster);
        }
        root.findViewById(R.id.ps_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }
}
