/*
 * Runnable that posts the update result as an auto-cancelling notification under the shared id
 * 1024, replacing any progress notification. The new builder is stored in updater.builder, so a
 * later ProgressNotifier reuses it instead of creating one.
 */
package app.dds.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quavador.dui.dds.R;
import com.quavador.dui.dds.update.DDSUpdater;

public class ResultNotifier implements Runnable {
    public final DDSUpdater updater;
    public final String text;

    public ResultNotifier(DDSUpdater updater, String text) {
        this.updater = updater;
        this.text = text;
    }

    @Override
    public void run() {
        updater.builder = new Notification.Builder(updater.context).setSmallIcon(R.drawable.icon)
                .setContentTitle("更新结果:").setContentText(text).setAutoCancel(true);
        NotificationManager manager = (NotificationManager) updater.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1024, updater.builder.getNotification());
    }
}
