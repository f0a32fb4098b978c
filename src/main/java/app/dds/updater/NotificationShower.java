/*
 * Runnable that replaces the updater's shared builder with a fresh, non-auto-cancelling
 * notification carrying the given title and text. It posts it under id 1024, which replaces
 * whatever the updater showed under that id before.
 */
package app.dds.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quavador.dui.dds.R;
import com.quavador.dui.dds.update.DDSUpdater;

public class NotificationShower implements Runnable {
    public final DDSUpdater updater;
    public final String title;
    public final String text;

    public NotificationShower(DDSUpdater updater, String title, String text) {
        this.updater = updater;
        this.title = title;
        this.text = text;
    }

    @Override
    public void run() {
        updater.builder = new Notification.Builder(updater.context).setSmallIcon(R.drawable.icon)
                .setContentTitle(title).setContentText(text).setAutoCancel(false);
        // A max of 0 in determinate mode draws no bar; ProgressNotifier later reuses this same
        // builder and sets real progress on it.
        updater.builder.setProgress(0, 0, false);
        NotificationManager manager = (NotificationManager) updater.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1024, updater.builder.getNotification());
    }
}
