package com.cyratra.yz_duivoice.windowsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
        View message = inflater.inflate(R.layout.voice_message_layout, null);
        assertTrue(message.findViewById(R.id.tv_voice_message) instanceof TextView);
        View qr = inflater.inflate(R.layout.dla_qr_code_view, null);
        assertTrue(qr.findViewById(R.id.dla_bind_qr_code) instanceof ImageView);
        assertTrue(qr.findViewById(R.id.dla_qr_code_close_button) instanceof ImageButton);
        View update = inflater.inflate(R.layout.dds_update_view, null);
        assertTrue(update.findViewById(R.id.dds_update_progress) instanceof ProgressBar);
        assertTrue(update.findViewById(R.id.dds_update_progress_tv) instanceof TextView);
        assertTrue(update.findViewById(R.id.dds_update_view_title) instanceof TextView);
        assertNotNull(inflater.inflate(R.layout.bg_view, null));
        assertTrue(context.getString(R.string.download_press).length() > 0);
    }

    @Test
    public void messagePoolHandsOutUpToItsCapacityAndReusesReleased() {
        VoiceMessagePool pool = new VoiceMessagePool(3, 1);
        VoiceMessage first = pool.acquire();
        VoiceMessage second = pool.acquire();
        VoiceMessage third = pool.acquire();
        assertNotSame(first, second);
        assertNotSame(second, third);
        assertNull(pool.acquire());
        pool.release(second);
        assertSame(second, pool.acquire());
        assertEquals(null, pool.acquire());
    }
}
