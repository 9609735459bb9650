/*
 * Holds the fragment it is built with, so code that has only a LoginPresenter can cast it and
 * reach the fragment.
 */
package ui.login;

/**
 * Presenter that only holds the fragment. The click listeners cast the presenter to this type to
 * reach the fragment's views.
 */
public final class LoginFragmentPresenter implements LoginFragment.LoginPresenter {
    public final LoginFragment fragment;
    public LoginFragmentPresenter(LoginFragment fragment) {
        this.fragment = fragment;
    }
}
