/*
 * Handles clicks in the voice popup. Each recognition item writes an engine model string into the
 * shared AidsState instance. The share and cancel room items refresh the fragment, set or clear
 * the recognition session's shared flag and show a one-button info dialog. After any click,
 * including ids that match no case, the popup is dismissed and the message text is reset to the
 * voice info string.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.aids.AidsState;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.ting.TingFragment;
import recognition.RecognitionSession;
import ui.login.DialogHelper;

public final class VoiceMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final TingFragment fragment;
    /**
     * The popup that owns this listener, kept so the click handler can close it.
     */
    public final PopupMenu menu;

    public VoiceMenuItemListener(TingFragment fragment, PopupMenu menu) {
        this.fragment = fragment;
        this.menu = menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each recognition item stores its model in engineModel. English and general leave it
        // unchanged while the shared flag is set; the other items always apply.
        switch (item.getItemId()) {
            case R.id.voice_en_common: {
                // 点击"英语通用识别"
                if (!RecognitionSession.isSharedFlagSet()) {
                    AidsState.instance.engineModel = "16k_en";
                }
                break;
            }
            case R.id.voice_general: {
                // 点击"通用场景"
                if (!RecognitionSession.isSharedFlagSet()) {
                    AidsState.instance.engineModel = "16k_0";
                }
                break;
            }
            case R.id.voice_medical: {
                // 点击"医疗场景通用识别"
                AidsState.instance.engineModel = "16k_zh_medical";
                break;
            }
            case R.id.voice_zh_court: {
                // 点击"法院场景通用识别"
                AidsState.instance.engineModel = "16k_zh_court";
                break;
            }
            // The meeting item stores the dialect engine model.
            case R.id.voice_zh_meeting: {
                AidsState.instance.engineModel = "16k_zh_dialect";
                break;
            }
            case R.id.voice_cantonese: {
                // 点击"粤语通用识别"
                AidsState.instance.engineModel = "16k_ca";
                break;
            }
            case R.id.voice_japan: {
                // 点击"日语识别"
                AidsState.instance.engineModel = "16k_ja";
                break;
            }
            case R.id.voice_korea: {
                // 点击"韩语识别"
                AidsState.instance.engineModel = "16k_ko";
                break;
            }
            case R.id.voice_thailand: {
                // 点击"泰语识别"
                AidsState.instance.engineModel = "16k_th";
                break;
            }
            case R.id.voice_zh_tw: {
                // 点击"繁体中文通用识别"
                AidsState.instance.engineModel = "16k_zh-TW";
                break;
            }
            // Sets the shared flag, which switches the next popup to the audio menu and blocks
            // English and general engine model changes.
            case R.id.share_room: {
                // refresh runs before the flag changes, so it still sees the old, unshared state.
                fragment.refresh();
                RecognitionSession.setSharedFlag(true);
                // The dialog's callback is a no-op, so the dialog only informs the user, and the
                // flag stays set whichever way it is closed.
                DialogHelper.showOneButtonDialog(fragment.activity, R.string.dialog_hint, R.string.grant_record_info,
                        R.string.dialog_comfirm, new VoiceMenuConfirmCallback());
                break;
            }
            // Clears the shared flag, so the next popup uses the plain voice menu and the English
            // and general items can change the model again.
            case R.id.cancel_room: {
                fragment.refresh();
                RecognitionSession.setSharedFlag(false);
                DialogHelper.showOneButtonDialog(fragment.activity, R.string.dialog_hint, R.string.cancel_record_info,
                        R.string.dialog_comfirm, new VoiceMenuCancelCallback());
                break;
            }
        }
        // Placed after the switch so the popup closes even when the item id matches no case.
        menu.dismiss();
        fragment.messageText.setText(
                fragment.activity.getResources().getString(R.string.voice_info));
        // Returning false does not mark the click as consumed.
        return false;
    }
}
