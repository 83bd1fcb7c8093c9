// Replacement for the privacy-consent check com.fm.gq.permissioncheck (no registry serves it): a
// small working check that remembers this install's consent and asks for it in PCMActivity.
package com.fm.gq.permissioncheck;

import android.content.Context;
import android.content.Intent;

public class PCM
{
    public interface Result
    {
        void onPass();
        void onClose();
    }

    static final String PREFS = "pcm";
    static final String AGREED = "agreed";

    static Result pending;

    public static void lunchPC(Context context, int style, int type, Result result)
    {
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(AGREED, false))
        {
            result.onPass();
            return;
        }
        pending = result;
        Intent intent = new Intent(context, PCMActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
