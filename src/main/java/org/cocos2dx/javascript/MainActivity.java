/*
 * Shows a launch screen that lets the user into AppActivity only after a one-time privacy consent.
 * onCreate calls isFirstStart, which reads a boolean flag from private SharedPreferences. On the
 * first run it builds a dialog with a tappable policy link that cannot be dismissed; on later runs
 * it posts a delayed switch to AppActivity through the shared Handler. Both paths end this
 * activity with finish, and onDestroy clears any pending Handler posts.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends Activity {
    private final String YsUrl = "https://note.example/s/privacy";
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on
     * that thread.
     */
    private final Handler handler = new Handler();

    public void isFirstStart() {

        SharedPreferences preferences = getSharedPreferences("NB_First_START", MODE_PRIVATE);
        // Defaults to true when the key was never written, so a fresh install or cleared app data
        // shows the dialog.
        boolean userFirst = preferences.getBoolean("FIRST_START", true);

        if (userFirst) {
            // 自定义标题
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView title = new TextView(this);
            title.setText(Html.fromHtml("<font color='#008b8b'>" + "隐私协议" + "</font>"));
            title.setPadding(0, 30, 0, 15);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
            // 自定义内容
            SpannableStringBuilder content = new SpannableStringBuilder("请务必仔细阅读");
            SpannableString contentClick = new SpannableString("《隐私政策》");
            // The span covers the whole bracketed title, so a tap anywhere on it opens the policy
            // URL in whichever app handles ACTION_VIEW.
            contentClick.setSpan(new ClickableSpan(){
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YsUrl));
                    startActivity(intent);
                }
            }, 0, contentClick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentClick.setSpan(new ForegroundColorSpan(Color.parseColor("#008b8b")), 0, contentClick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.append(contentClick);
            content.append("如果您同意该协议，请点击“同意”按钮，开始接受我们的服务");
            TextView contentTxt = new TextView(this);
            // Without LinkMovementMethod the ClickableSpan receives no taps and the link does
            // nothing.
            contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
            contentTxt.setText(content);
            contentTxt.setPadding(40, 0, 40, 0);
            contentTxt.setTextSize(16);
            contentTxt.setLineSpacing(8f,1f);
            contentTxt.setTextColor(Color.parseColor("#5C5C5C"));
            // 设置圆角背景
            GradientDrawable dialog_background = new GradientDrawable();
            dialog_background.setShape(GradientDrawable.RECTANGLE);
            dialog_background.setCornerRadius(30);
            dialog_background.setColor(Color.WHITE);

            builder.setCustomTitle(title);
            builder.setView(contentTxt);
            // Back and outside taps cannot close the dialog, so the user must pick one of the two
            // buttons.
            builder.setCancelable(false);
            builder.setPositiveButton("同意", (dialogInterface, i) -> {
                // The flag is saved only on agreement; refusing leaves it true, so the dialog
                // appears again on the next launch.
                preferences.edit().putBoolean("FIRST_START", false).apply();
                startActivity(new Intent(MainActivity.this, AppActivity.class));
                finish();
            });
            builder.setNeutralButton("拒绝", (dialogInterface, i) -> finish());


            Dialog privacyDialog = builder.create();
            // 设置圆角背景
            privacyDialog.getWindow().setBackgroundDrawable(dialog_background);

            privacyDialog.show();
        } else {
            preferences.edit().putBoolean("FIRST_START", false).apply();
            // The 2000 ms delay keeps this screen visible for two seconds before the game opens.
            handler.postDelayed(() -> {
                startActivity(new Intent(MainActivity.this, AppActivity.class));
                finish();
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstStart();
    }

    @Override
    protected void onDestroy() {
        // Leaving or rotating during the delay must not open the game later or twice.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
