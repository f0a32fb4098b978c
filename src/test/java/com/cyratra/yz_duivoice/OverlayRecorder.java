package com.cyratra.yz_duivoice;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyratra.yz_duivoice.windowsView.AbstractMessageView;
import com.cyratra.yz_duivoice.windowsView.view.VoiceMessageView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every text the voice overlay showed: its text each time its window was added, and each
 * change while it was in its window. The SDK speaks a reply and ends the dialog within one run of the main
 * looper, and the app then closes the overlay, so the window of the moment may already be gone.
 */
final class OverlayRecorder {
    final List<String> shown = new CopyOnWriteArrayList<>();

    OverlayRecorder() throws Exception {
        final AbstractMessageView<?> view = (AbstractMessageView<?>) VoiceMessageView.createMessageView();
        Field rootField = AbstractMessageView.class.getDeclaredField("mVoiceView");
        rootField.setAccessible(true);
        final View root = (View) rootField.get(view);
        final TextView text = root.findViewById(R.id.tv_voice_message);
        Field managerField = AbstractMessageView.class.getDeclaredField("mWindowManager");
        managerField.setAccessible(true);
        final WindowManager windowManager = (WindowManager) managerField.get(view);
        // the overlay's window manager, which notes the text of the overlay each time it is added
        managerField.set(view, Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if ("addView".equals(method.getName()) && args[0] == root) {
                            shown.add(String.valueOf(text.getText()));
                        }
                        try {
                            return method.invoke(windowManager, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                }));
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a change while the overlay is in its window
                if (root.getParent() != null) {
                    shown.add(String.valueOf(s));
                }
            }
        });
    }
}
