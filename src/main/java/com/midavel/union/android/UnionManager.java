/*
 * Keeps the host activity in static fields and coordinates the SDK around it. init must run first:
 * it stores the activity and fills UnionTracker's preferences, package name and version. It then
 * bumps a persisted run counter and calls PromoLoader.fetchConfig. Later, onBackPressed posts a
 * PromoShowTask to the UI thread when PromoLoader.games is non-empty. Otherwise it dismisses every
 * dialog registered through showDialog and runs finishAction.
 */
package com.midavel.union.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 联运sdk管理类
 *
 */
public final class UnionManager {
    public static boolean initialized;

    public static Activity activity;
    private static List<Dialog> dialogs = new ArrayList<>();
    /**
     * Replaceable hook run after dialogs are dismissed; the default finishes the stored activity,
     * so it needs init to have run.
     */
    public static Runnable finishAction = new Runnable() {

        @Override
        public void run() {
            activity.finish();
        }
    };

    public static final void init(Activity activity) {
        UnionManager.activity = activity;
        UnionManager.initialized = true;
        Context context = UnionManager.activity;
        // The file name embeds the package name, e.g. package com.example.game gives
        // midavel.union.tracker_com.example.game.
        UnionTracker.prefs = context.getSharedPreferences(String.format("midavel.union.tracker_%s", context.getPackageName()), Context.MODE_PRIVATE);
        UnionTracker.packageName = context.getPackageName();
        // getAppVersionName reads UnionManager.activity, so the activity must already be assigned
        // above.
        UnionTracker.appVersion = UnionUtils.getAppVersionName();
        // A missing key reads as 0, so the first launch stores 1; commit writes synchronously
        // before the config fetch starts.
        UnionTracker.runCount = UnionTracker.prefs.getInt("KEY_RUN_COUNT", 0) + 1;
        SharedPreferences.Editor editor = UnionTracker.prefs.edit();
        editor.putInt("KEY_RUN_COUNT", UnionTracker.runCount);
        editor.commit();
        PromoLoader.fetchConfig();
    }

    /**
     * Always returns true, so the caller treats back as handled; with no games loaded the dialogs
     * close and finishAction runs at once.
     */
    public static final boolean onBackPressed() {
        boolean isShown = false;
        if (PromoLoader.games.size() != 0) {
            isShown = true;
            activity.runOnUiThread(new PromoShowTask());
        }

        if (!isShown) {
            dismissClickListener.onClick(null);
        }

        return true;
    }


    public static View.OnClickListener openUnionListListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, UnionList.class);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e){
            }
        }
    };

    protected static View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismisses every dialog registered by showDialog in the order they were shown, before
            // finishing.
            for (int i = 0; i < dialogs.size(); i++) {
                Dialog dialog = dialogs.get(i);
                dialog.dismiss();
            }
            finishAction.run();
        }
    };

    /**
     * 显示对话框
     */
    static final void showDialog(Dialog dialog) {
        // A null dialog, a missing activity or a finishing one means the dialog is neither
        // registered nor shown.
        if (dialog != null && UnionManager.activity != null && !UnionManager.activity.isFinishing()) {
            dialogs.add(dialog);
            dialog.show();
        }
    }
}
