/*
 * Keeps the UPNS push connection alive across device and app events by turning system broadcasts
 * and the app's own start, stop and restart broadcasts into calls on the UPNSJobService singleton.
 * Boot, package-replace and start broadcasts also schedule a recurring job with
 * FirebaseJobDispatcher that runs UPNSJobService, while stop cancels it. The static dispatcher is
 * the only state kept between broadcasts, and restart requests act only while it is set. Nothing
 * runs unless the stored push config names a push type other than "GCM".
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.service.UPNSJobService;

import mpush.eclipse.paho.client.mqttv3.MqttException;

public class ServiceHandleReceiver extends BroadcastReceiver {
    /**
     * Static because Android builds a new receiver object for each broadcast; boot and start set
     * it, stop clears it back to null.
     */
    private static FirebaseJobDispatcher jobDispatcher = null;

    /**
     * Both schedules share this tag, so with setReplaceCurrent(true) a newer schedule replaces the
     * older one.
     */
    static final String JOB_TAG = "UPNS";

    public void onReceive(Context context, Intent intent) {
        PushConfigInfo pushConfigInfo = PushHandler.getInstance().getPushConfigInfo(context);
        // Missing config, an empty push type or "GCM" means UPNS is not in use, so every action is
        // ignored.
        if(pushConfigInfo == null || pushConfigInfo.getPushType() == null || TextUtils.isEmpty(pushConfigInfo.getPushType()) || pushConfigInfo.getPushType().equals("GCM")) {
            return;
        }

        // A restart interval that is null or not a number, such as "abc", falls back to
        // PushConstants.KEEP_ALIVE_INTERVAL.
        int restart_time = PushConstants.KEEP_ALIVE_INTERVAL;
        try {
            restart_time =  Integer.parseInt(pushConfigInfo.getUpnsRestartInterval());
        } catch (Exception e1) {
            restart_time = PushConstants.KEEP_ALIVE_INTERVAL;
        }
        // The job window is in seconds and always 60 wide: a restart interval of 300 lets the job
        // run between 300 and 360 seconds.
        int flex_time = restart_time + 60;

        try{Logger.e(intent.getAction().toString());}catch (Exception e) {}
        // After boot or reinstall the connection is started and the recurring job is scheduled
        // from scratch.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            PushLog.i("ServiceHandleReceiver", "[ServiceHandleReceiver] BOOT_COMPLETED Intent received!");

            UPNSJobService.getInstance().actionStart(context, intent);

            // Any jobs already scheduled by this dispatcher are cancelled before the new one is
            // built.
            if (jobDispatcher != null) {
                jobDispatcher.cancelAll();
            } else {
                jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            }

            Bundle extras = new Bundle();
            // Only the job built in this branch carries this extra; the job scheduled by
            // START_PUSHSERVICE has none.
            extras.putString("ACTION", ".START_PUSHSERVICE");

            Job autoJob = jobDispatcher.newJobBuilder()
                    .setTag(JOB_TAG)
                    .setRecurring(true)
                    .setService(UPNSJobService.class)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow(restart_time, flex_time))
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    // constraints that need to be satisfied for the job to run
                    .setConstraints(
                            Constraint.ON_ANY_NETWORK,
                            // only run when the device is charging
                            Constraint.DEVICE_CHARGING,
                            Constraint.DEVICE_IDLE
                    )
                    .setExtras(extras)
                    .build();

            // mustSchedule throws instead of returning a failure code, so a failed schedule ends
            // onReceive here.
            jobDispatcher.mustSchedule(autoJob);

        } else if (intent.getAction().equals("android.intent.action.USER_PRESENT") || intent.getAction().equals("android.intent.action.SCREEN_OFF") || intent.getAction().equals("android.intent.action.SCREEN_ON")) {	//[USER_PRESENT]
            PushLog.i("ServiceHandleReceiver", "[ServiceHandleReceiver] USER_PRESENT Intent received!");
            Bundle extras = new Bundle();
            extras.putString("ACTION", ".RESTART_PUSHSERVICE");

            // Screen and unlock events only reconnect and leave the job schedule untouched.
            UPNSJobService.getInstance().actionReconnect(context);
        } else if(intent.getAction().equals(context.getPackageName()+".START_PUSHSERVICE")) {
            PushLog.i("ServiceHandleReceiver", "[ServiceHandleReceiver] ACTION_START_PUSHSERVICE Intent received!");

            // Unlike boot, an explicit start reconnects an existing service instead of calling
            // actionStart, then reschedules the same job.
            UPNSJobService.getInstance().actionReconnect(context);

            if (jobDispatcher != null) {
                jobDispatcher.cancelAll();
            } else {
                jobDispatcher =  new FirebaseJobDispatcher(new GooglePlayDriver(context));
            }

            Job startJobSchedule = jobDispatcher.newJobBuilder()
                    .setTag(JOB_TAG)
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    .setService(UPNSJobService.class)
                    .setTrigger(Trigger.executionWindow(restart_time, flex_time))
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    // constraints that need to be satisfied for the job to run
                    .setConstraints(
                            Constraint.ON_ANY_NETWORK,
                            // only run when the device is charging
                            Constraint.DEVICE_CHARGING,
                            Constraint.DEVICE_IDLE
                    )
                    .build();
            jobDispatcher.mustSchedule(startJobSchedule);

        } else if(intent.getAction().equals(context.getPackageName()+".STOP_PUSHSERVICE")) {
            PushLog.i("ServiceHandleReceiver", "[ServiceHandleReceiver] Stop Intent received!");
            try {
                UPNSJobService.stop();
            } catch (MqttException e) {
                e.printStackTrace();
            }

            // A dispatcher is created here if needed so that jobs left by an earlier process are
            // still cancelled.
            if (jobDispatcher == null) {
                Logger.e("stop");
                jobDispatcher =  new FirebaseJobDispatcher(new GooglePlayDriver(context));
            }

            jobDispatcher.cancelAll();
            // Clearing the field makes later RESTART_PUSHSERVICE broadcasts return early until a
            // boot or start runs again.
            jobDispatcher = null;
        } else if (intent.getAction().equals(context.getPackageName()+".RESTART_PUSHSERVICE")) {
            PushLog.i("ServiceHandleReceiver", "[ServiceHandleReceiver] Reconnect Intent received!");
            // Restart requests are ignored unless a boot or start has set the dispatcher since the
            // last stop.
            if (jobDispatcher == null) {
                return;
            }

            // The ACTION extra picks the step: restart reconnects, reallocate calls
            // actionReallocate, and keep-alive, empty or unknown values do nothing.
            String action = intent.getExtras().getString("ACTION");
            if (!TextUtils.isEmpty(action)) {
                PushLog.i("ServiceHandleReceiver", "[extra] " + action);
                if (action.equals(".RESTART_PUSHSERVICE")) {
                    UPNSJobService.getInstance().actionReconnect(context);
                } else if (action.equals(".KEEPALIVE_PUSHSERVICE")) {
                    // keep-alive needs no action here
                } else if (action.equals(".REALLOCATE_PUSHSERVICE")) {
                    UPNSJobService.getInstance().actionReallocate(context);
                }
            }
        }
    }

}
