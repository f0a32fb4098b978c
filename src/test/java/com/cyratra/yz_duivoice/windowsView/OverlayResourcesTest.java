/*
 * Uses Robolectric to check three things about the overlays: the layouts inflate with the view ids
 * and widget types that the overlay code looks up; a tap on the 关闭 label beside a close button
 * presses and clicks that button; and VoiceMessagePool stops at its bound and reuses released
 * messages. Every test works from the shared application context. The touch test puts each layout
 * into the WindowManager and idles the main looper, so that layout and the posted click actually
 * run before anything is read or asserted.
 */
package com.cyratra.yz_duivoice.windowsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.cyratra.yz_duivoice.R;
import com.cyratra.yz_duivoice.windowsView.bean.VoiceMessage;
import com.cyratra.yz_duivoice.windowsView.pool.VoiceMessagePool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The overlays' layouts hold the views their code finds; the overlay's message pool keeps its bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverlayResourcesTest {

    @Test
    public void overlayLayoutsInflateWithTheirViews() {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        // A null parent means the inflated root gets no layout params from a container, which is
        // enough here because the test only searches the view tree.
        View message = inflater.inflate(R.layout.voice_message_layout, null);
        // instanceof is false for null, so each of these checks fails both when the id is missing
        // and when the view has the wrong type.
        assertTrue(message.findViewById(R.id.tv_voice_message) instanceof TextView);
        View qr = inflater.inflate(R.layout.dla_qr_code_view, null);
        assertTrue(qr.findViewById(R.id.dla_bind_qr_code) instanceof ImageView);
        assertTrue(qr.findViewById(R.id.dla_qr_code_close_button) instanceof ImageButton);
        View update = inflater.inflate(R.layout.dds_update_view, null);
        assertTrue(update.findViewById(R.id.dds_update_progress) instanceof ProgressBar);
        assertTrue(update.findViewById(R.id.dds_update_progress_tv) instanceof TextView);
        assertTrue(update.findViewById(R.id.dds_update_view_title) instanceof TextView);
        // bg_view is only required to inflate, since the test looks up no views in it.
        assertNotNull(inflater.inflate(R.layout.bg_view, null));
        // The string must exist and be non-empty.
        assertTrue(context.getString(R.string.download_press).length() > 0);
    }

    /** A tap on the word over each close button reaches the button, which shows it is pressed. */
    @Test
    public void tapOnTheCloseWordPressesAndClicksTheButton() {
        Context context = RuntimeEnvironment.getApplication();
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Both layouts are expected to hold a button with the same id, dla_qr_code_close_button,
        // so one loop body serves both.
        for (int layout : new int[]{R.layout.dla_qr_code_view, R.layout.dds_update_view}) {
            View root = LayoutInflater.from(context).inflate(layout, null);
            // Attaching the view to a 400 by 400 window gives it a size and a position. Without
            // this, width, height and location would all be zero, and the tap would not land on
            // the label.
            windows.addView(root, new WindowManager.LayoutParams(400, 400));
            // Idling runs the pending layout pass, so getLocationInWindow and getWidth return
            // laid-out values.
            shadowOf(Looper.getMainLooper()).idle();
            final ImageButton button = root.findViewById(R.id.dla_qr_code_close_button);
            // The counter is a one-element array so the anonymous listener can increment it; a
            // plain local int would have to be effectively final.
            final int[] clicks = {0};
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicks[0]++;
                }
            });
            // The label is taken as the second child of the button's parent, so reordering that
            // container in the layout breaks this lookup.
            TextView word = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
            assertEquals("关闭", word.getText().toString());
            int[] at = new int[2];
            word.getLocationInWindow(at);
            // This is the centre of the label in window coordinates. The root sits at the window
            // origin, so these are also valid coordinates for root.dispatchTouchEvent.
            float x = at[0] + word.getWidth() / 2f;
            float y = at[1] + word.getHeight() / 2f;
            // getCurrent returns the layer that matches the button's present state, and the cast
            // requires that layer to be a GradientDrawable. This records its colour while the
            // button is not pressed.
            int released = ((GradientDrawable) button.getDrawable().getCurrent()).getColor().getDefaultColor();

            // The DOWN event lands on the label, not the button, so both the pressed flag and the
            // colour change show that the touch is routed to the button.
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            assertTrue(button.isPressed());
            assertNotEquals(released,
                    ((GradientDrawable) button.getDrawable().getCurrent()).getColor().getDefaultColor());
            // The UP event follows 10 ms after the DOWN at the same point, which makes it a short
            // tap. A View posts its click to the main thread, which is why the looper is idled
            // before the count is checked.
            root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, clicks[0]);
            // Removing the view frees the window before the next layout in the loop is added.
            windows.removeView(root);
        }
    }

    @Test
    public void messagePoolHandsOutUpToItsCapacityAndReusesReleased() {
        // The first argument is the bound exercised below: three acquires succeed and the fourth
        // returns null.
        VoiceMessagePool pool = new VoiceMessagePool(3, 1);
        VoiceMessage first = pool.acquire();
        VoiceMessage second = pool.acquire();
        VoiceMessage third = pool.acquire();
        assertNotSame(first, second);
        assertNotSame(second, third);
        assertNull(pool.acquire());
        // Releasing one message makes exactly one slot free. The next acquire returns that same
        // instance, and the one after it is null again.
        pool.release(second);
        assertSame(second, pool.acquire());
        assertEquals(null, pool.acquire());
    }
}
