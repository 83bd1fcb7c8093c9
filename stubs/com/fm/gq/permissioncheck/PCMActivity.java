// Replacement for the privacy-consent check com.fm.gq.permissioncheck (no registry serves it): the
// notice with an Agree and a Refuse button; Agree keeps the consent.
package com.fm.gq.permissioncheck;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PCMActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView notice = new TextView(this);
        notice.setText("欢迎使用！我们会依据隐私政策处理您的个人信息，用于提供游戏和广告服务。请阅读并同意后继续。");
        Button agree = new Button(this);
        agree.setText("同意");
        agree.setOnClickListener(v -> {
            getSharedPreferences(PCM.PREFS, Context.MODE_PRIVATE).edit().putBoolean(PCM.AGREED, true).apply();
            finishWith(true);
        });
        Button refuse = new Button(this);
        refuse.setText("拒绝");
        refuse.setOnClickListener(v -> finishWith(false));
        root.addView(notice);
        root.addView(agree);
        root.addView(refuse);
        setContentView(root);
    }

    private void finishWith(boolean agreed)
    {
        PCM.Result result = PCM.pending;
        PCM.pending = null;
        finish();
        if (result != null)
        {
            if (agreed)
                result.onPass();
            else
                result.onClose();
        }
    }
}
