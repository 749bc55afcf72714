/*
 * Wraps a root view and sets a gif and a label inside it. Each setter looks its view up again on
 * every call, and the label id comes from the imported progress-bar library's R class.
 */
package com.zennera.geofencing.ui.layout;

import android.view.View;
import android.widget.TextView;

import me.zhanghai.android.materialprogressbar.R;

import pl.droidsonroids.gif.GifImageView;

public class TextGif {

    private View rootView;

    public void setGifImage(int gifId){

        GifImageView imageView = rootView
                .findViewById(com.zennera.geofencing.R.id.img_clock);
        imageView.setImageResource(gifId);
    }

    public void setLabel(String text){
        TextView label = rootView.findViewById(
                                        R.id.text);
        label.setText(text);
    }

    public TextGif(View rootView){
        this.rootView = rootView;
    }

}
