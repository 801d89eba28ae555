/*
 * Stand-in for an image helper inside a bundled slider library, called by its minified name
 * com.daimajia.slider.library.c.a; no registry serves it. Written from the app's calls only: it
 * shows a drawable resource or an image url in a Fresco SimpleDraweeView.
 */
package com.daimajia.slider.library.c;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

public class a {

    /** Shows the drawable resource. */
    public static void a(SimpleDraweeView view, int resId) {
        if (view != null) {
            view.setActualImageResource(resId);
        }
    }

    /** Shows the image at the url. */
    public static void d(SimpleDraweeView view, String url) {
        if (view != null && url != null) {
            view.setImageURI(Uri.parse(url));
        }
    }
}
