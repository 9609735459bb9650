/*
 * Builds a title-less dialog from a ready view. The two-argument constructor passes theme 0, the
 * default dialog theme. The title bar is removed before the content is set, because window
 * features must be requested before content is added.
 */
package ui.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** A dialog that shows the given view as its whole content, without a title. */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, View content) {
        this(context, content, 0);
    }

    public CustomDialog(Context context, View content, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
    }
}
