/*
 * Builds the sign-in form inside a dialog fragment and attaches a listener object to each control;
 * listeners and tasks reach the fragment through its public fields. The presenter, the handlers
 * and the dialog reference are all set in onCreateView before the view is returned, so they exist
 * before any listener can fire. The agreement line is one spannable text with two link spans, for
 * the user agreement and the privacy policy.
 */
package ui.login;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import info.obberex.earaids.R;

/**
 * Sign-in by phone and SMS code, shown as a dialog. "Get code" runs CodeCheckTask
 * (ReqCheckCode), which fills the code field; "Log in" runs SpInfoTask (Login:), which stores the
 * phone in BaseInfo and dismisses this dialog.
 */
public class LoginFragment extends DialogFragment {
    /** What the click listeners reach the fragment through; see LoginFragmentPresenter. */
    public interface LoginPresenter {
    }

    public LoginPresenter presenter;
    public FragmentActivity context;
    /** Main-thread handler the code tasks post the received code to. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Shows the account dialog when the backend answers the code request with "00000000". */
    public AccountCheckDialogHandler loginHandler;
    public EditText phoneInput;
    public EditText codeInput;
    public CheckBox agreeCheck;
    /** Taps on "Log in"; LoginClickListener flashes the agreement prompt by it. */
    public int clickCount = 0;
    /** The dialog this form is shown in; a successful sign-in dismisses it. */
    public Dialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // Null if the fragment is added as a plain fragment instead of being shown as a dialog.
        loadingDialog = getDialog();
        presenter = new LoginFragmentPresenter(this);
        // Uses the main looper so the account dialog shows on the UI thread; the hosting activity
        // is passed because the handler casts it to MainActivity.
        loginHandler = new AccountCheckDialogHandler(Looper.getMainLooper(), context);
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // A tap on the form's background hides the keyboard.
        rootView.setOnClickListener(new HideKeyboardClickListener());

        phoneInput = rootView.findViewById(R.id.phone_input);
        phoneInput.setOnClickListener(new ShowKeyboardClickListener());
        codeInput = rootView.findViewById(R.id.code_input);
        codeInput.setOnClickListener(new KeyboardToggleClickListener());
        codeInput.addTextChangedListener(new SixDigitCodeWatcher());
        agreeCheck = rootView.findViewById(R.id.agree_check);

        SpannableStringBuilder agreement = new SpannableStringBuilder();
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the link from spreading onto text appended after it, so
        // the spaces and the joining word stay plain.
        agreement.append(getString(R.string.login_user_agreement), new UserAgreementSpan(this), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.append(' ').append(getString(R.string.login_and)).append(' ');
        agreement.append(getString(R.string.login_privacy_policy), new PrivacyPolicySpan(this), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView agreementText = rootView.findViewById(R.id.agreement_text);
        agreementText.setText(agreement);
        // Without LinkMovementMethod the clickable spans would receive no taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        // Both buttons get listeners that hold this fragment, so they can read the inputs and the
        // agreement box when tapped.
        rootView.findViewById(R.id.send_code_button).setOnClickListener(new SendCodeClickListener(this));
        rootView.findViewById(R.id.login_button).setOnClickListener(new LoginClickListener(this));
        return rootView;
    }
}
