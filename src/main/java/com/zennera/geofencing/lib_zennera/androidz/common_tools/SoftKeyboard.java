/*
 * Detects the soft keyboard opening and closing by watching the root view's bottom edge on screen.
 * When a view gains focus, the current bottom is recorded and a background thread is woken. The
 * thread waits for the bottom to change and reports shown, waits for it to return to the recorded
 * value and reports hidden, and then asks the handler to clear focus from the last focused view.
 * Listener callbacks run on that background thread, not on the UI thread.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

public class SoftKeyboard implements View.OnFocusChangeListener
{
    /**
     * A buffer reused for getLocationOnScreen, which fills in x and then y.
     */
    private int[] location = new int[2];
    private ViewGroup rootView;
    /**
     * A Handler made with no arguments binds to the looper of the thread that creates it, so
     * construct this class on the UI thread. Message 0 clears and forgets the focused view there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if ((message.what != 0) || (focusedView == null)) {
                return;
            }
            focusedView.clearFocus();
            focusedView = null;
        }
    };
    /**
     * The root view's bottom as recorded when the keyboard was last taken to be closed. The thread
     * compares new values against it.
     */
    private int lastBottom;
    /**
     * Set on the UI thread when a view gains focus and reset by the thread after the keyboard
     * hides, so more focus changes while it is open do not wake the thread again.
     */
    private boolean keyboardOpen;
    private SoftKeyboardChangesThread changesThread;
    View focusedView;

    public SoftKeyboard(ViewGroup rootView, SoftKeyboardChanged listener)
    {
        this.rootView = rootView;
        changesThread = new SoftKeyboardChangesThread();
        changesThread.keyboard = this;
        changesThread.listener = listener;
        changesThread.running = new AtomicBoolean(true);
        changesThread.start();
    }

    public interface SoftKeyboardChanged
    {
        void onKeyboardShown();
        void onKeyboardHidden();
    }

    private class SoftKeyboardChangesThread extends Thread
    {
        private AtomicBoolean running;
        private SoftKeyboardChanged listener;
        SoftKeyboard keyboard;

        public SoftKeyboardChangesThread()
        {
        }

        public void wakeUp()
        {
            synchronized (this)
            {
                notify();
            }
        }

        // After each wake-up, polls the root view's bottom edge to detect the keyboard opening and closing
        @Override
        public void run()
        {
            int bottom;

            while (running.get())
            {
                synchronized (this)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }


                // Polls with no pause until the bottom moves. Example: the bottom is 1920 at
                // focus, and the keyboard shrinks the root to 1100, which ends this loop and
                // reports shown.
                do
                {
                    bottom = keyboard.getViewBottom();

                } while (bottom == keyboard.lastBottom && running.get());

                if (running.get())
                    listener.onKeyboardShown();

                // If the bottom has already dropped below the recorded value, as 1100 < 1920 does,
                // this loop ends at once. Otherwise it keeps polling until the bottom drops.
                while (bottom >= keyboard.lastBottom && running.get())
                {
                    bottom = keyboard.getViewBottom();
                }

                // Checks every 500 ms until the bottom is back at the recorded value, 1920 in the
                // example, which is taken to mean the keyboard has closed.
                while (bottom != keyboard.lastBottom && running.get())
                {
                    synchronized (this)
                    {
                        try
                        {
                            wait(500);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    bottom = keyboard.getViewBottom();
                }

                if (running.get())
                    listener.onKeyboardHidden();

                if (keyboard.keyboardOpen && running.get())
                    keyboard.keyboardOpen = false;

                if (running.get())
                    keyboard.handler.obtainMessage(0).sendToTarget();
            }
        }
    }

    /**
     * The screen y of the root's top plus its height gives its bottom edge in screen pixels.
     */
    private int getViewBottom()
    {
        rootView.getLocationOnScreen(location);
        return location[1] + rootView.getHeight();
    }

    @Override
    public void onFocusChange(View view, boolean focused)
    {
        // Only focus gains matter. Losing focus is ignored, because the thread detects the close
        // by itself.
        if (focused)
        {
            focusedView = view;
            if (!keyboardOpen)
            {
                lastBottom = getViewBottom();
                changesThread.wakeUp();
                keyboardOpen = true;
            }
        }
    }
}
