package com.brivovik.brivovik.measure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Tells the handler whether an earjack is plugged, and whether it has a mic, on each headset plug
 * broadcast.
 */
public class EarphoneBroadcastReceiver extends BroadcastReceiver {
    private Handler handler;

    public EarphoneBroadcastReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so the receiver can share a filter without sending spurious
        // messages.
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        // state is 1 while plugged; microphone is 1 when the plug has a mic.
        if (intent.getIntExtra("state", 0) == 1) {
            // A missing microphone extra defaults to 0 and counts as a plug without a mic.
            if (intent.getIntExtra("microphone", 0) == 1) {
                handler.sendEmptyMessage(MeasureActivity.WHAT_EARPHONE_CONNECT_WITH_MIC);
            } else {
                handler.sendEmptyMessage(MeasureActivity.WHAT_EARPHONE_CONNECT);
            }
        } else {
            // A missing state extra defaults to 0, so it reads as unplugged.
            handler.sendEmptyMessage(MeasureActivity.WHAT_EARPHONE_DISCONNECT);
        }
    }
}
