package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.os.Handler;
import android.os.Message;

class SoftKeyboard$1 extends Handler{
    SoftKeyboard softKeyboard;

    public void handleMessage(Message paramMessage)
    {
            if ((paramMessage.what != 0) || (this.softKeyboard.focusedView == null)){

            return;

            }

            this.softKeyboard.focusedView.clearFocus();

            this.softKeyboard.focusedView = null;
            }

            }
