/*
 * Clickable text span that opens the PrivacyPolicy activity, passing the privacy policy URL from
 * resources in the url extra.
 */
package ui.login;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public final class PrivacyPolicySpan extends ClickableSpan {
    public final LoginFragment fragment;
    public PrivacyPolicySpan(LoginFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onClick(@NonNull View view) {
        String url = fragment.context.getResources().getString(info.obberex.earaids.R.string.privacy_policy_url);
        Intent intent = new Intent(fragment.context, info.obberex.earaids.ui.singleview.PrivacyPolicy.class);
        intent.putExtra("url", url);
        fragment.context.startActivity(intent);
    }
    @Override
    public final void updateDrawState(@NonNull TextPaint paint) {
        // Deferring to ClickableSpan keeps the default link look, with link colour and underline.
        super.updateDrawState(paint);
    }
}
