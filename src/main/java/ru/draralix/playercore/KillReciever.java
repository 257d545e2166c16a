/*
 * Keeps the received value in a static flag that any class can read.
 */
package ru.draralix.playercore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Запоминает флаг удаления задачи приложения из экстра "Status".
 */
public class KillReciever extends BroadcastReceiver {

    public static boolean isTaskRemoved = false;

    public KillReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields false.
        isTaskRemoved = intent.getBooleanExtra("Status", false);
    }
}
