/*
 * Builds the "me" tab of the app: it inflates a settings-style list, wires each row to a screen,
 * dialog or system page, and keeps a label updated every second with the time since the stored
 * BaseInfo start. The switch mirrors AidsState.instance.ready, saves the choice to preferences,
 * sets the ad SDK's personalization state and shows a notice dialog for the new setting. The
 * static open helpers all read fragment.activity, which onCreateView sets, so they only work after
 * the view has been created. mHandler drives the label refresh, and onDestroyView clears it.
 */
package info.obberex.earaids.ui.wo;

import app.ads.AdSdkInitializer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qq.e.comm.managers.setting.GlobalSetting;

import app.store.BaseInfo;
import app.store.SpInfo;

import util.DateFormats;

import ui.login.CustomDialog;
import ui.login.DialogHelper;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.tts.LorlaDexActivity;
import info.obberex.earaids.ui.ce.TestSelectActivity;
import info.obberex.earaids.ui.singleview.AboutActivity;
import info.obberex.earaids.ui.singleview.MyCstmActivity;
import info.obberex.earaids.ui.ting.TingFragment;

import java.util.LinkedList;

import app.voice.FirstTalkCallback;
import app.voice.PrivacyTermsCallback;

import app.aids.AidsState;

public class WoFragment
extends Fragment {

   /**
    * Navigation index that onCreateView selects on the host activity when ADB is found to be
    * enabled.
    */
   public static final int    DEFAULT_INDEX    = 0;

   /**
    * Set from getActivity() in onCreateView and cast to MainActivity in several places, so the
    * host must be a MainActivity.
    */
   public FragmentActivity      activity;
   public View                  rootView;
   /**
    * One eleventh of the screen height, assigned near the end of onCreateView; it is still 0 for
    * any code in onCreateView that runs before that assignment.
    */
   public int                   mTableRowHeight        = 0;
   public TextView              recognitionTime;
   /**
    * Bound to the looper of the thread that creates the fragment; it carries only the
    * self-reposting label runnable, whose callbacks onDestroyView removes.
    */
   public final Handler         mHandler                 = new Handler();
   public ImageView ttsIcon;
   public TextView ttsTitle;
   public ImageView ttsCtrl;
   public ImageView aboutIcon;
   public TextView aboutTitle;
   public ImageView aboutCtrl;
   public ImageView privacyIcon;
   public TextView privacyTitle;
   public ImageView privacyCtrl;
   public ImageView screenIcon;
   public TextView screenTitle;
   public ImageView screenCtrl;
   /**
    * Its checked state starts from AidsState.instance.ready and each toggle writes the new value
    * back there.
    */
   public Switch agree;
   public ImageView testIcon;
   public ImageView testCtrl;
   public TextView testTitle;
   public ImageView recIcon;
   public ImageView recCtrl;
   public TextView recTitle;
   public ImageView custIcon;
   public ImageView custCtrl;
   public TextView custTitle;
   public ImageView txIcon;
   public ImageView txCtrl;
   public TextView txTitle;
   public ImageView credIcon;
   public ImageView credCtrl;
   public TextView credTitle;
   public ImageView cstmIcon;
   public ImageView cstmCtrl;
   public TextView cstmTitle;

   @Override
   public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
      // Clearing first means the menu holds only the overflow_menu entries, not items added
      // earlier.
      menu.clear();
      inflater.inflate(R.menu.overflow_menu, menu);
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      // Customer service gets offset 0 here, while the list row passes mTableRowHeight; the share
      // items differ only by the argument 1 or 2. Unknown ids do nothing, and super's result is
      // returned even for handled items.
      switch (item.getItemId()) {
         case R.id.menu_customer_service: {
            ((MainActivity) activity).openCustomerService(0);
            break;
         }
         case R.id.menu_share_app: {
            ((MainActivity) activity).shareWebpage(1);
            break;
         }
         case R.id.menu_share_moments: {
            ((MainActivity) activity).shareWebpage(2);
            break;
         }
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
           @Nullable Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      activity = getActivity();
      // When ADB is on, two toasts are shown and navigation moves to DEFAULT_INDEX, but the view
      // below is still inflated and returned.
      if (EarAidApp.isAdbEnabled(activity)) {
         String text = activity.getResources().getString(R.string.label_no_usb_debug);
         MainActivity.showToastAtOffset(activity, text, mTableRowHeight);
         text = activity.getResources().getString(R.string.str_recommend_classroom);
         MainActivity.showToast(activity, text);
         ((MainActivity)activity).selectNavItem(DEFAULT_INDEX);
      }
      rootView = inflater.inflate(R.layout.u_fragment, container, false);
      recognitionTime = rootView.findViewById(R.id.msg_recognition_time);
      // Loaded once here; the runnable captures this instance, so the label counts from the start
      // time read at view creation.
      BaseInfo baseInfo = BaseInfo.loadFromDatabase();
      // 每秒刷新一次已相识的时长，超过 48 小时后按天显示
      mHandler.postDelayed(new Runnable() {
         @Override
         public void run() {
            // Past 48 hours the label switches to a day count, e.g. 50 hours is 180000 s, 180000 /
            // 86400 = 2, plus 1 gives 3 days, so the count starts at 1 rather than 0.
            if (baseInfo != null && System.currentTimeMillis() - baseInfo.sinceTimeLocal >= 172800000L) {
               long gap = (System.currentTimeMillis() - baseInfo.sinceTimeLocal) / 1000L;
               recognitionTime.setText("\u548c\u667a\u542c\u76f8\u8bc6\u5df2\u6709\uff1a" + (gap / 86400L + 1L)
                       + "\u5929");
            } else if (baseInfo != null) {
               // Under the threshold the seconds split into hours, minutes and seconds, e.g. gap
               // 3725 gives 1 h, 3725 % 3600 / 60 = 2 min and 3725 % 60 = 5 s; a null baseInfo
               // leaves the label unchanged but the runnable still reposts.
               long gap = (System.currentTimeMillis() - baseInfo.sinceTimeLocal) / 1000L;
               recognitionTime.setText("\u548c\u667a\u542c\u76f8\u8bc6\u5df2\u6709\uff1a" + gap / 3600L + "\u65f6"
                       + gap % 3600L / 60L + "\u5206" + gap % 60L + "\u79d2");
            }
            // Reposting itself keeps the label updating each second, until onDestroyView.
            mHandler.postDelayed(this, 1000L);
         }
      }, 1000L);
      ttsIcon = rootView.findViewById(R.id.ttsIcon);
      ttsTitle = rootView.findViewById(R.id.ttsTitle);
      ttsCtrl = rootView.findViewById(R.id.ttsCtrl);
      aboutIcon = rootView.findViewById(R.id.aboutIcon);
      aboutTitle = rootView.findViewById(R.id.aboutTitle);
      aboutCtrl = rootView.findViewById(R.id.aboutCtrl);
      privacyIcon = rootView.findViewById(R.id.privacyIcon);
      privacyTitle = rootView.findViewById(R.id.privacyTitle);
      privacyCtrl = rootView.findViewById(R.id.privacyCtrl);
      screenIcon = rootView.findViewById(R.id.screenIcon);
      screenTitle = rootView.findViewById(R.id.screenTitle);
      screenCtrl = rootView.findViewById(R.id.screenCtrl);
      testIcon = rootView.findViewById(R.id.testIcon);
      testCtrl = rootView.findViewById(R.id.testCtrl);
      testTitle = rootView.findViewById(R.id.testTitle);
      recIcon = rootView.findViewById(R.id.recIcon);
      recCtrl = rootView.findViewById(R.id.recCtrl);
      recTitle = rootView.findViewById(R.id.recTitle);
      custIcon = rootView.findViewById(R.id.custIcon);
      custCtrl = rootView.findViewById(R.id.custCtrl);
      custTitle = rootView.findViewById(R.id.custTitle);
      txIcon = rootView.findViewById(R.id.txIcon);
      txCtrl = rootView.findViewById(R.id.txCtrl);
      txTitle = rootView.findViewById(R.id.txTitle);
      credIcon = rootView.findViewById(R.id.credIcon);
      credCtrl = rootView.findViewById(R.id.credCtrl);
      credTitle = rootView.findViewById(R.id.credTitle);
      cstmIcon = rootView.findViewById(R.id.cstmIcon);
      cstmCtrl = rootView.findViewById(R.id.cstmCtrl);
      cstmTitle = rootView.findViewById(R.id.cstmTitle);
      // Each row's icon, title and control share one handler, so a tap anywhere on the row has the
      // same effect.
      ttsIcon.setOnClickListener(v -> openTtsOrDialog(this));
      ttsTitle.setOnClickListener(v -> openTtsOrDialog(this));
      ttsCtrl.setOnClickListener(v -> openTtsOrDialog(this));
      aboutIcon.setOnClickListener(v -> startActivity(new Intent(activity, AboutActivity.class)));
      aboutTitle.setOnClickListener(v -> startActivity(new Intent(activity, AboutActivity.class)));
      aboutCtrl.setOnClickListener(v -> startActivity(new Intent(activity, AboutActivity.class)));
      // hasMatchingServicePoint reloads SpInfo and BaseInfo on each call, and it is called again
      // further down for the custom-settings row.
      if (hasMatchingServicePoint()) {
         aboutTitle.setText(R.string.new_version_available);
      }
      privacyIcon.setOnClickListener(v -> showPrivacyDialog(this));
      privacyTitle.setOnClickListener(v -> showPrivacyDialog(this));
      privacyCtrl.setOnClickListener(v -> showPrivacyDialog(this));
      // These rows open the system display settings directly, without the needsRefresh check the
      // other rows use.
      screenIcon.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS)));
      screenTitle.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS)));
      screenCtrl.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS)));
      agree = rootView.findViewById(R.id.agreeswitch);
      // setChecked runs before the listener is attached, so restoring the saved state does not
      // fire the toggle logic or its dialogs.
      AidsState aidsState = AidsState.instance;
      if (aidsState.ready)
         agree.setChecked(true);
      else
          aidsState.ready = false;
      agree.setOnCheckedChangeListener((buttonView, isChecked) -> {
         // Read afresh on every toggle, with a default of 0; a value of exactly 1 makes both
         // branches skip the "unavailable" dialogs.
         int efsb = EarAidApp.appContext.getSharedPreferences
                 ("pstats", Context.MODE_PRIVATE).getInt
                 ("efsb", 0);
         AidsState currentState = AidsState.instance;
         if (isChecked) {
            // The personalization call is made only once the ad SDK reports it has started; the
            // local state and preference below are updated either way.
            if (AdSdkInitializer.started)
               GlobalSetting.setPersonalizedState(0);// 0 个性化推荐，1 非个性化推荐
            currentState.ready = true;
            SharedPreferences sp = EarAidApp.appContext.getSharedPreferences("agrpp",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("agrpp2", 0);
            // commit writes synchronously, so agrpp2 is stored before the dialog is shown; 0 is
            // stored for on and 1 for off.
            spe.commit();
            // The unavailable notice appears only when aids are not allowed and efsb is not 1;
            // e.g. with efsb 1 the available notice always appears, whatever isAidsAllowed
            // returns.
            if (!currentState.isAidsAllowed() && efsb != 1)
               DialogHelper.showOneButtonDialog(activity, R.string.warning, R.string
                               .aids_info_unavailable,
                       R.string.got_it, new PersonalizedOnUnavailableNoticeCallback());
            else DialogHelper.showOneButtonDialog(activity, R.string.warning, R.string
                            .aids_info_available, R.string.agree,
                    new PersonalizedOnNoticeCallback());
         }
         else {
            if (AdSdkInitializer.started)
               GlobalSetting.setPersonalizedState(1);// 0 个性化推荐，1 非个性化推荐
            currentState.ready = false;
            SharedPreferences sp = EarAidApp.appContext.getSharedPreferences("agrpp",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("agrpp2", 1);
            spe.commit();
            // Turning the switch off uses the same condition, but here TingFragment.onAidsDisabled
            // runs only if the user confirms the two-button dialog.
            if (!currentState.isAidsAllowed() && efsb != 1)
               DialogHelper.showTwoButtonDialog(activity, R.string.warning, R.string
                       .aids_info_unavailable2, R.string.aids_info_unavailable3, R.string.got_it,
                       (confirmed) -> {
                          if (confirmed) {
                             TingFragment.onAidsDisabled(activity);
                          }
                       });
            else DialogHelper.showOneButtonDialog(activity, R.string.warning, R.string
                            .aids_info_available2, R.string.agree,
                    new PersonalizedOffNoticeCallback());
         }
      });
      testIcon.setOnClickListener(v -> openTestSelect(this));
      testCtrl.setOnClickListener(v -> openTestSelect(this));
      testTitle.setOnClickListener(v -> openTestSelect(this));
      recIcon.setOnClickListener(v -> openVoiceRec(this));
      recCtrl.setOnClickListener(v -> openVoiceRec(this));
      recTitle.setOnClickListener(v -> openVoiceRec(this));
      custIcon.setOnClickListener(v -> ((MainActivity)activity).openCustomerService(mTableRowHeight));
      custTitle.setOnClickListener(v -> ((MainActivity)activity).openCustomerService(mTableRowHeight));
      custCtrl.setOnClickListener(v -> ((MainActivity)activity).openCustomerService(mTableRowHeight));
      txIcon.setOnClickListener(v -> openVoiceV2t(this));
      txCtrl.setOnClickListener(v -> openVoiceV2t(this));
      txTitle.setOnClickListener(v -> openVoiceV2t(this));
      credIcon.setOnClickListener(v -> openMoneyBag(this));
      credCtrl.setOnClickListener(v -> openMoneyBag(this));
      credTitle.setOnClickListener(v -> openMoneyBag(this));
      cstmIcon.setOnClickListener(v -> openCustomSettings(this));
      cstmCtrl.setOnClickListener(v -> openCustomSettings(this));
      cstmTitle.setOnClickListener(v -> openCustomSettings(this));
      // The cred row keeps its click listeners but is always invisible; INVISIBLE keeps its layout
      // space, while GONE would let the rows below move up.
      credIcon.setVisibility(View.INVISIBLE);
      credCtrl.setVisibility(View.INVISIBLE);
      credTitle.setVisibility(View.INVISIBLE);
      rootView.findViewById(R.id.tv_tingzhi).setVisibility(View.INVISIBLE);
      // Without a matching service point, the custom-settings row and its button area are hidden.
      if (!hasMatchingServicePoint()) {
         rootView.findViewById(R.id.layout_custombtns).setVisibility(View.INVISIBLE);
         cstmIcon.setVisibility(View.INVISIBLE);
         cstmCtrl.setVisibility(View.INVISIBLE);
         cstmTitle.setVisibility(View.INVISIBLE);
      }
      // 下面设置菜单
      setHasOptionsMenu(true);
      WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(metrics);
      // Integer division, e.g. a 2340-pixel screen gives 212; the row listeners read the field
      // when tapped, so they see this value.
      mTableRowHeight = metrics.heightPixels / 11;
      ((MainActivity)activity).refreshKfInfo();
      return rootView;
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      // A null token removes every pending callback, which stops the self-reposting runnable from
      // updating a label whose view is gone.
      mHandler.removeCallbacksAndMessages(null);
   }

   /**
    * A pending refresh shows the update-warning dialog instead of opening anything. Otherwise the
    * talk screen opens only when firstEnterTalk is false and the time since sinceTimeLocal has
    * reached DateFormats.talkWaitMillis; if either check fails, the first-entry notice is shown
    * and FirstTalkCallback receives the same preferences.
    */
   public static void openTtsOrDialog(WoFragment fragment) {
      if (EarAidApp.needsRefresh()) {
         View v = fragment.getLayoutInflater().inflate(R.layout.u_warning_update, null);
         Dialog alertDialog = new CustomDialog(fragment.activity, v);
         alertDialog.setCancelable(true);
         alertDialog.show();
      } else {
         SharedPreferences sp = EarAidApp.appContext.getSharedPreferences("ttsparas",
                 Context.MODE_PRIVATE);
         // Defaults to true, so on a fresh install the notice dialog always appears first.
         boolean firstEnterTts = sp.getBoolean("firstEnterTalk", true);
         // Loaded on each tap, unlike the copy that onCreateView captures for the label.
         BaseInfo baseInfo = BaseInfo.loadFromDatabase();
         if (!firstEnterTts && System.currentTimeMillis() - baseInfo.sinceTimeLocal
                 >= DateFormats.talkWaitMillis) {
            Intent i = new Intent(fragment.activity, LorlaDexActivity.class);
            // The "from" extra tells LorlaDexActivity it was opened from this entry.
            i.putExtra("from", "talk");
            fragment.startActivity(i);
         } else {
            DialogHelper.showOneButtonDialog(fragment.activity, R.string.warning, R.string.first_enter_tts, R.string.agree,
                  new FirstTalkCallback(fragment, sp));
         }
      }
   }

   /**
    * Same needsRefresh gate and cancelable warning dialog as the other open helpers; only the
    * target activity differs.
    */
   public static void openVoiceV2t(WoFragment fragment) {
      if (EarAidApp.needsRefresh()) {
         View v = fragment.getLayoutInflater().inflate(R.layout.u_warning_update, null);
         Dialog alertDialog = new CustomDialog(fragment.activity, v);
         alertDialog.setCancelable(true);
         alertDialog.show();
      } else {
         fragment.startActivity(new Intent(fragment.activity, ShowVoiceV2t.class));
      }
   }

   /**
    * This is the handler for the cred row, which onCreateView makes invisible.
    */
   public static void openMoneyBag(WoFragment fragment) {
      if (EarAidApp.needsRefresh()) {
         View v = fragment.getLayoutInflater().inflate(R.layout.u_warning_update, null);
         Dialog alertDialog = new CustomDialog(fragment.activity, v);
         alertDialog.setCancelable(true);
         alertDialog.show();
      } else {
         fragment.startActivity(new Intent(fragment.activity, MoneyBag.class));
      }
   }

   /**
    * Reached only through the cstm row, which is hidden unless a matching service point exists.
    */
   public static void openCustomSettings(WoFragment fragment) {
      if (EarAidApp.needsRefresh()) {
         View v = fragment.getLayoutInflater().inflate(R.layout.u_warning_update, null);
         Dialog alertDialog = new CustomDialog(fragment.activity, v);
         alertDialog.setCancelable(true);
         alertDialog.show();
      } else {
         fragment.startActivity(new Intent(fragment.activity, MyCstmActivity.class));
      }
   }

   /**
    * Opens ShowVoiceRec once no refresh is pending.
    */
   public static void openVoiceRec(WoFragment fragment) {
      if (EarAidApp.needsRefresh()) {
         View v = fragment.getLayoutInflater().inflate(R.layout.u_warning_update, null);
         Dialog alertDialog = new CustomDialog(fragment.activity, v);
         alertDialog.setCancelable(true);
         alertDialog.show();
      } else {
         fragment.startActivity(new Intent(fragment.activity, ShowVoiceRec.class));
      }
   }

   /**
    * Not gated by needsRefresh. The answer goes to PrivacyTermsCallback.
    */
   public static void showPrivacyDialog(WoFragment fragment) {
      // The dialog uses the agree and disagree labels; the choice is passed to
      // PrivacyTermsCallback, which gets the fragment.
      DialogHelper.showTwoButtonDialog(fragment.activity, R.string.warning, R.string.privacy_terms, R.string.agree, R.string
            .disagree, new PrivacyTermsCallback(fragment));
   }

   /**
    * Opens the test selection screen when no refresh is pending.
    */
   public static void openTestSelect(WoFragment fragment) {
      if (EarAidApp.needsRefresh()) {
         View v = fragment.getLayoutInflater().inflate(R.layout.u_warning_update, null);
         Dialog alertDialog = new CustomDialog(fragment.activity, v);
         alertDialog.setCancelable(true);
         alertDialog.show();
      } else {
         fragment.startActivity(new Intent(fragment.activity, TestSelectActivity.class));
      }
   }

   // 列表中是否有条目与当前基础信息的 sinceTimeServer 一致
   public static boolean hasMatchingServicePoint() {
      // An empty list returns false without loading BaseInfo; otherwise the loop returns true at
      // the first SpInfo whose sts equals sinceTimeServer and false if none match.
      LinkedList<SpInfo> ssource = SpInfo.loadAll();
      if (ssource.size() > 0) {
         BaseInfo baseInfo = BaseInfo.loadFromDatabase();
         for (SpInfo s : ssource) {
            if (s.sts == baseInfo.sinceTimeServer) {
               return true;
            }
         }
         return false;
      }
      return false;
   }
}
