/*
 * Types text into the activity's hint view one character at a time, using activity.typedCount as
 * the shared progress counter and reposting itself to the handler every 120 ms. Once all
 * characters show, it turns the last occurrence of "声音库" into a 1.2x-sized clickable span.
 * Clicking the span opens TtsVoiceDbActivity with "from" set to "ttssnd" and waits for a result.
 * Because the counter lives on the activity, a restart shows only the rest of the text unless
 * typedCount is reset.
 */
package app.lorladex;

import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import info.obberex.earaids.tts.LorlaDexActivity;
import info.obberex.earaids.tts.TtsVoiceDbActivity;

public final class TypewriterTask implements Runnable {

  public final LorlaDexActivity activity;
  public final String text;
  public final Handler handler;

  public TypewriterTask(LorlaDexActivity activity, String text, Handler handler) {
    this.activity = activity;
    this.text = text;
    this.handler = handler;
  }

  @Override
  public void run() {
    if (activity.typedCount < text.length()) {
      // For a 5-character text, runs show 1 through 5 characters, and the sixth run takes the else
      // branch.
      activity.hintText.setText(text.substring(0, activity.typedCount + 1));
      activity.typedCount++;
      handler.postDelayed(this, 120);
    } else {
      // Pending reposts are cleared so the finished text is not retyped.
      handler.removeCallbacks(this);
      int start = text.lastIndexOf("声音库");
      // The span covers exactly the three characters of the word that lastIndexOf found.
      int end = start + 3;
      SpannableString ss = new SpannableString(text);
      ss.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          Intent intent = new Intent(activity.activityRef, TtsVoiceDbActivity.class);
          intent.putExtra("from", "ttssnd");

          // The activity's requestCode identifies the result when the voice list returns a file.
          activity.startActivityForResult(intent, activity.requestCode);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
          super.updateDrawState(ds);
        }
      }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      ss.setSpan(new RelativeSizeSpan(1.2f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      activity.hintText.setText(ss);
      // LinkMovementMethod is what delivers taps on the text to the ClickableSpan.
      activity.hintText.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
}
