/*
 * Keeps the app in the foreground while recording. onStartCommand registers a low-importance
 * channel and builds an ongoing notification whose tap and Stop action both open MainActivity. It
 * then promotes the service to the foreground, and only after that succeeds does it take the wake
 * lock. The wakeLock field is the state shared by onStartCommand and onDestroy. onTaskRemoved
 * calls stopSelf, which ends in onDestroy releasing the lock.
 */
package live.fourthepeople.keeply;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import unnamed.PlatformCompat;
import unnamed.ServiceNotifications;

/**
 * Foreground service that keeps the app's process running while recording is active. It does no
 * recording itself: it shows an ongoing notification with a Stop action and holds a partial wake
 * lock capped at four hours, which is released explicitly in onDestroy.
 */
public final class RecordingService extends Service {
    /**
     * Registering a channel with this same ID again on every start updates the existing channel
     * and does not create a second one.
     */
    private static final String CHANNEL_ID = "recording";
    private static final int NOTIFICATION_ID = 1;
    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms. The timed acquire lets the system drop the lock after
     * this even if onDestroy never runs.
     */
    private static final long WAKELOCK_CAP_MS = 4L * 60L * 60L * 1000L;

    /**
     * Null until the first start that gets past the foreground promotion, and reset to null in
     * onDestroy.
     */
    public PowerManager.WakeLock wakeLock;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.channel_recording), NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(getString(R.string.channel_recording_desc));
        channel.setShowBadge(false);
        nm.createNotificationChannel(channel);
        // Tapping the notification re-opens the app; the Stop action sends the stop-recording
        // action to MainActivity.
        PendingIntent appIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 1 and the action keep this PendingIntent distinct from appIntent, so
        // FLAG_UPDATE_CURRENT does not replace one with the other.
        PendingIntent stopIntent = PendingIntent.getActivity(
                this, 1, new Intent(this, MainActivity.class).setAction("live.fourthepeople.keeply.STOP_RECORDING")
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_keeply)
                .setContentTitle(getString(R.string.recording_title))
                .setContentText(getString(R.string.recording_text))
                .setContentIntent(appIntent)
                .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_stop), getString(R.string.recording_stop), stopIntent).build())
                .setOngoing(true)
                .setShowWhen(true)
                .setUsesChronometer(true)
                .setWhen(System.currentTimeMillis())
                .setCategory(Notification.CATEGORY_SERVICE);
        // On API 31 and up the builder goes through ServiceNotifications before build, so whatever
        // it sets ends up in the built notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ServiceNotifications.setForegroundBehavior(builder);
        }
        Notification notification = builder.build();
        try {
            // PlatformCompat uses the same notification ID 1 plus a foreground service type
            // argument. Older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PlatformCompat.startForegroundCompat(this, notification);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            // If Android refuses the foreground start, stop instead of crashing.
            stopSelf();
            return START_NOT_STICKY;
        }
        // Repeated start commands reuse the lock that is already held. Because it is not reference
        // counted, the single release in onDestroy frees it however many times it was acquired.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "keeply:recording");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(WAKELOCK_CAP_MS);
        }
        // If the process is killed, the system does not recreate this service; it runs again only
        // when explicitly started.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    @Override public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onDestroy() {
        // The timed acquire may already have expired after the cap, so release is called only
        // while the lock is still held.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = null;
        super.onDestroy();
    }
}
