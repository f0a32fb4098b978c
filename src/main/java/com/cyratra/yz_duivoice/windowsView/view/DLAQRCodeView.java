/*
 * Overlay that displays a QR code bitmap over a full-screen background and stays up until it is
 * closed. setMessage only stores the bitmap, and showView puts it into the ImageView, so
 * setMessage must be called before showView.
 */
package com.cyratra.yz_duivoice.windowsView.view;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cyratra.yz_duivoice.R;
import com.cyratra.yz_duivoice.windowsView.AbstractMessageView;
import com.cyratra.yz_duivoice.windowsView.pool.ObjectPool;

public class DLAQRCodeView extends AbstractMessageView<Bitmap> implements View.OnClickListener {
    private static final String TAG = DLAQRCodeView.class.getName();

    // Set by initView, which the super constructor runs: no initializers, or they would reset them.
    private View view;
    private ImageView qrCodeImageView;
    private ImageButton close;
    private Bitmap qrCodeBitmap = null;

    public DLAQRCodeView() {
    }

    @Override
    public View loadView(LayoutInflater lf) {
        view = lf.inflate(R.layout.dla_qr_code_view, null, false);
        return view;
    }

    @Override
    public void findViewById(View rootView) {
        qrCodeImageView = (ImageView) rootView.findViewById(R.id.dla_bind_qr_code);

        close = (ImageButton) rootView.findViewById(R.id.dla_qr_code_close_button);
        close.setOnClickListener(this);
    }

    @Override
    public ObjectPool getObjectPool() {
        return null;
    }

    @Override
    public int getSupperFlag() {
        return VoiceMessageView.DLA_QR_CODE_VIEW;
    }

    @Override
    public int getWindowWidth() {
        // Fixed pixel size of 300 by 400.
        return 300;
    }

    @Override
    public int getWindowHeight() {
        return 400;
    }

    @Override
    public int getDelayTime() {
        return 0;
    }

    @Override
    public boolean isRunDelayTime() {
        // With this false the timer is never armed, so the window stays until hideView is called.
        return false;
    }

    @Override
    public boolean isShowBgView() {
        return true;
    }

    @Override
    public void setMessage(Bitmap msg) {
        // A null argument keeps the previously stored bitmap, so a later showView still shows the
        // old code.
        if (msg != null) {
            qrCodeBitmap = msg;
        }
    }

    @Override
    public void showView() {
        // A bitmap with zero width counts as missing. The image is set on the calling thread
        // before the window add is posted.
        if (qrCodeBitmap != null && qrCodeBitmap.getWidth() > 0) {
            qrCodeImageView.setImageBitmap(qrCodeBitmap);
            super.showView();
        } else {
            Log.e(TAG, "qrCodeBitmap 为空，请使用setMessage(Bitmap message)方法设置一个Bitmap");
            // Without a bitmap the window is hidden instead; this does nothing if it wasn't
            // showing.
            hideView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dla_qr_code_close_button) {
            hideView();
        }
    }
}
