/*
 * Runnable that writes one progress value into the updater's shared notification builder and
 * reposts notification 1024, creating a builder first if none exists. NotificationShower and
 * ResultNotifier also replace updater.builder, so whichever runner ran last decides which builder
 * gets reused here.
 */
package app.dds.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quavador.dui.dds.R;
import com.quavador.dui.dds.update.DDSUpdater;

import app.bus2.Logger;
import app.util.StringUtils;

public class ProgressNotifier implements Runnable {
    public final DDSUpdater updater;
    public final Float progress;

    public ProgressNotifier(DDSUpdater updater, Float progress) {
        this.updater = updater;
        this.progress = progress;
    }

    @Override
    public void run() {
        Logger.logInfoObjects("DDSUpdater", "update, ", progress);

        if (updater.builder == null) {
            Logger.logWarnObjects("DDSUpdater", "builder is null, renew one.");

            updater.builder = new Notification.Builder(updater.context)
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(false);
        }
        // intValue truncates, so 42.7 draws the bar at 42 of 100, while the title appends the full
        // float, e.g. "42.7%".
        updater.builder.setProgress(100, progress.intValue(), false);
        updater.builder.setContentTitle(StringUtils.builder("正在更新资源...")
                .append(progress)
                .append("%")
                .toString());

        NotificationManager manager = (NotificationManager) updater.context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1024, updater.builder.getNotification());
    }
}
