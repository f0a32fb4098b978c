/*
 * Overlay showing download progress as a bar and a percentage label, over a full-screen background
 * window. It closes itself 60 seconds after being shown, or when its close button is pressed. It
 * has no pool, so callers pass an Integer straight to setMessage rather than using createMessage.
 */
package com.cyratra.yz_duivoice.windowsView.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyratra.yz_duivoice.R;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.windowsView.AbstractMessageView;
import com.cyratra.yz_duivoice.windowsView.pool.ObjectPool;

public class DDSUpdateView extends AbstractMessageView<Integer> implements View.OnClickListener {

    private static final String TAG = DDSUpdateView.class.getName();

    // Set by initView, which the super constructor runs: no initializers, or they would reset them.
    private View view;
    private ImageButton close;
    private TextView title;
    private ProgressBar progress;
    private TextView progressTv;
    private String hintStr;

    public DDSUpdateView() {
    }

    @Override
    public View loadView(LayoutInflater lf) {
        // Inflated without a parent, because AbstractMessageView adds the root directly to
        // WindowManager.
        view = lf.inflate(R.layout.dds_update_view, null, false);
        return view;
    }

    @Override
    public void findViewById(View rootView) {
        // The close button reuses the id name of the QR layout's button, and onClick checks that
        // same id.
        close = (ImageButton) rootView.findViewById(R.id.dla_qr_code_close_button);
        close.setOnClickListener(this);

        title = (TextView) rootView.findViewById(R.id.dds_update_view_title);

        progressTv = (TextView) rootView.findViewById(R.id.dds_update_progress_tv);
        progress = (ProgressBar) rootView.findViewById(R.id.dds_update_progress);

        // Prefix text for the percentage label, read once at binding time.
        hintStr = YZ_DUIVoiceApplication.getApplication().getResources().getString(R.string.download_press);
    }

    @Override
    public ObjectPool getObjectPool() {
        return null;
    }

    @Override
    public int getSupperFlag() {
        return VoiceMessageView.DDS_UPDATE_VIEW;
    }

    @Override
    public int getWindowWidth() {
        // Fixed pixel size of 400 by 280, not scaled for screen density.
        return 400;
    }

    @Override
    public int getWindowHeight() {
        return 280;
    }

    @Override
    public int getDelayTime() {
        // 60000 ms from each show before the timer hides the window.
        return 1 * 60 * 1000;
    }

    @Override
    public boolean isRunDelayTime() {
        return true;
    }

    @Override
    public boolean isShowBgView() {
        return true;
    }

    @Override
    public void setMessage(Integer msg) {
        // Zero is skipped, leaving the previous value on screen. For 35, the bar is set to 35 and
        // the label reads the prefix followed by 35%.
        if (msg != 0) {
            progress.setProgress(msg);
            progressTv.setText(hintStr + msg + "%");
        }
    }

    @Override
    public void showView() {
        super.showView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dla_qr_code_close_button) {
            // The pending timer is not cancelled. When it fires, close finds nothing shown and
            // does nothing; if the window was shown again, that show restarted the timer.
            hideView();
        }
    }
}
