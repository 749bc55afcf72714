/*
 * Plays a wave across the children of a ViewGroup: each step fades one dot out over 200 ms, fades
 * the previous dot back in, and posts the next step 200 ms later on a Handler bound to the calling
 * thread.
 */
package com.zennera.geofencing.ui.layout;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

public class DotLayout {

    private ViewGroup dotContainer;
    private boolean busy = false;

    public DotLayout(View view){

        dotContainer = (ViewGroup) view;
    }

    public ViewGroup getDotContainer(){
        return dotContainer;
    }

    // fades the dots out one after another, repeating for the given number of extra rounds
    public void animateDots(final int remaining, final int index){

        if(busy)
            return;

        // Past the last child, the final dot fades back in and, while remaining is above zero, the
        // wave restarts at index 0; remaining 2 gives three passes. The container needs at least
        // one child here.
        if(index == dotContainer.getChildCount()) {
            dotContainer.getChildAt(dotContainer.getChildCount() - 1).animate().alpha(1).setDuration(200).start();
            if(remaining > 0)
                animateDots(remaining - 1, 0);
            return;
        }


        dotContainer.getChildAt(index).animate().alpha(0).setDuration(200).start();
        if(index > 0){
            dotContainer.getChildAt(index - 1).animate().alpha(1).setDuration(200).start();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateDots(remaining, index + 1);
            }
        }, 200);

    }

}
