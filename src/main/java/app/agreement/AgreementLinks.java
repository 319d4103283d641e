/*
 * Turns a string resource shown in a TextView into text with two tappable spans, each opening
 * EventWebview on a rule page whose URL comes from ApiUrls.getProjectRuleUrl: one for the
 * agreement and one for the privacy policy. Both static methods follow the same steps. They find
 * the key string in the text, put the first span on it and the second right after it, then set the
 * text with a transparent highlight and LinkMovementMethod. The second method differs in its
 * source string, its orange link colour and an extra "logopage" flag passed to the page.
 */
package app.agreement;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.api.ApiUrls;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.util.ColorClickableSpan;

public abstract class AgreementLinks {

    /**
     * The view's own Context is used both to read resources and to start the activity, so the
     * click listeners below hold on to it for as long as the spans live.
     */
    public static void linkAgreementText(final TextView view) {
        final Context context = view.getContext();
        String text = context.getString(R.string.normal_reg_right1);
        String agreeKey = context.getString(R.string.qmdd_agreement_notify_key);
        // The text must contain the key, because both span positions are derived from this index.
        // Example: with the key at index 10 and 6 characters long, the first span covers 10 to 16
        // and the second 17 to 23.
        int start = text.indexOf(agreeKey);
        int end = start + agreeKey.length();
        SpannableString spStr = new SpannableString(text);
        ColorClickableSpan clickSpan;
        clickSpan = new ColorClickableSpan(context.getResources().getColor(R.color.blue_297fd6), new ColorClickableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(View v) {
                Intent intent = new Intent(context, EventWebview.class);
                intent.putExtra("url", ApiUrls.getProjectRuleUrl(R.string.php_rule_agreement));
                context.startActivity(intent);
            }
        });
        spStr.setSpan(clickSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second link is taken to begin one character after the first ends and to be as long
        // as the key; it is not found by searching.
        start = end + 1;
        end = start + agreeKey.length();
        clickSpan = new ColorClickableSpan(context.getResources().getColor(R.color.blue_297fd6), new ColorClickableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(View v) {
                Intent intent = new Intent(context, EventWebview.class);
                intent.putExtra("url", ApiUrls.getProjectRuleUrl(R.string.php_rule_privacy_policy));
                context.startActivity(intent);
            }
        });
        spStr.setSpan(clickSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spStr);
        // A transparent highlight keeps a coloured block from showing behind a link when it is
        // tapped.
        view.setHighlightColor(context.getResources().getColor(
                android.R.color.transparent));
        // Without LinkMovementMethod the TextView would not pass touches to the clickable spans,
        // so neither link would open.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void linkAgreementTextWithLogo(final TextView view, final boolean showLogo) {
        final Context context = view.getContext();
        String text = context.getString(R.string.qmdd_agreement_notify_content);
        String agreeKey = context.getString(R.string.qmdd_agreement_notify_key);
        int start = text.indexOf(agreeKey);
        int end = start + agreeKey.length();
        SpannableString spStr = new SpannableString(text);
        ColorClickableSpan clickSpan = new ColorClickableSpan(context.getResources().getColor(R.color.orange_ff9936), new ColorClickableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(View v) {
                Intent intent = new Intent(context, EventWebview.class);
                intent.putExtra("url", ApiUrls.getProjectRuleUrl(R.string.php_rule_agreement));
                // showLogo is captured when the text is set up, so every later tap on this link
                // sends that same value.
                intent.putExtra("logopage", showLogo);
                context.startActivity(intent);
            }
        });
        spStr.setSpan(clickSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end + 1;
        end = start + agreeKey.length();
        clickSpan = new ColorClickableSpan(context.getResources().getColor(R.color.orange_ff9936), new ColorClickableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(View v) {
                Intent intent = new Intent(context, EventWebview.class);
                intent.putExtra("url", ApiUrls.getProjectRuleUrl(R.string.php_rule_privacy_policy));
                intent.putExtra("logopage", showLogo);
                context.startActivity(intent);
            }
        });
        spStr.setSpan(clickSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spStr);
        view.setHighlightColor(context.getResources().getColor(
                android.R.color.transparent));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
