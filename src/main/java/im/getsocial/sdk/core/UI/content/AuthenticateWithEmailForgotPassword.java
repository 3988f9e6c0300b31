/*
 * Builds a forgot-password screen that stacks four views in the content view's scrolling area: a
 * directions text, an email field, a hidden error line and a send button. Tapping send hides the
 * keyboard and clears the error. It then prepares a ForgotPassword operation with the typed email
 * and runs it only when checkInputs accepts the address. On success the observer swaps the
 * directions for a confirmation and hides the field and button; on failure it shows a credentials
 * error under the field. Typing in the field resets the error through the inner TextWatcher, which
 * calls the same updateEmail helper that checkInputs uses to show errors.
 */
package im.getsocial.sdk.core.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.BorderedTextView;
import im.getsocial.sdk.core.UI.components.RoundedButton;
import im.getsocial.sdk.core.UI.components.RoundedEditText;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operations.ForgotPassword;
import im.getsocial.sdk.core.strings.Localisation;

/**
 * The view is only ever built in code from a Context, so the lint warning about missing XML view
 * constructors is silenced.
 */
@SuppressLint("ViewConstructor")
public class AuthenticateWithEmailForgotPassword extends ContentView {

    /**
     * Package-visible so the anonymous click listener can read it. TextWatcher compares against it
     * by identity to decide whether to clear the error.
     */
    RoundedEditText email;
    /**
     * Stays GONE until either validation or the failure callback fills it; updateEmail hides it
     * again when given null text.
     */
    BorderedTextView email_error;
    TextView body;
    private Drawable email_icon;
    /**
     * Passed as the right-side icon of the field when checkInputs reports an error.
     */
    private Drawable error_icon;
    /**
     * Reassigned before each child is added, so every view gets its own params object rather than
     * sharing one.
     */
    private LinearLayout.LayoutParams linearLayoutParams;
    /**
     * Holds the result of the most recent checkInputs call.
     */
    private boolean isInputValid;

    public AuthenticateWithEmailForgotPassword(Context context) {
        super(context);
        setTitle(Localisation.getLanguageStrings().ForgotPasswordTitle);

        linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 8 on the sides and 16 on top, each passed through scale like every other
        // size on this screen.
        linearLayoutParams.setMargins(scale(8), scale(16), scale(8), 0);

        body = new TextView(getContext());
        body.setIncludeFontPadding(false);
        body.setLayoutParams(linearLayoutParams);
        body.setText(Localisation.getLanguageStrings().ForgotPasswordDirections);
        body.setTextColor(0xFF333333);
        // Uses a dip unit, so the size follows screen density rather than the user's font scale.
        body.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        body.setGravity(Gravity.NO_GRAVITY);
        addScrollingView(body);

        // Full width with a fixed height of scale(42), a size shared by the field, the error line
        // and the button.
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                scale(42));
        linearLayoutParams.setMargins(scale(8), scale(16), scale(8), 0);

        email = new RoundedEditText(getContext(), 0);
        email.setLayoutParams(linearLayoutParams);
        email.setPadding(scale(9), 0, scale(12), scale(1));
        email.setContentDescription("Email Input Field");
        // The email variation lets the keyboard offer address-friendly keys.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setHint(Localisation.getLanguageStrings().LogInEmailPlaceholder);
        // Only the left slot is set here; updateEmail later fills the right slot with the error
        // icon or null.
        email.setCompoundDrawable(email_icon, null, null, null);
        email.setGravity(Gravity.CENTER_VERTICAL);
        email.addTextChangedListener(new TextWatcher(email));
        addScrollingView(email);

        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                scale(42));
        // A zero top margin places the error line directly under the field.
        linearLayoutParams.setMargins(scale(8), 0, scale(8), 0);

        email_error = new BorderedTextView(getContext());
        email_error.setPadding(scale(9), 0, scale(12), scale(9));
        email_error.setLayoutParams(linearLayoutParams);
        email_error.setVisibility(LinearLayout.GONE);
        email_error.setContentDescription("Email Error");
        addScrollingView(email_error);

        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                scale(42));
        linearLayoutParams.setMargins(scale(8), scale(16), scale(8), 0);

        // Declared final so the success callback can hide the button.
        final RoundedButton button = new RoundedButton(getContext(), RoundedButton
                .BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
        button.setLayoutParams(linearLayoutParams);
        button.setText(Localisation.getLanguageStrings().SendButton);
        button.setTextColor(0xFFFFFFFF);
        // Without a unit argument, TextView treats 19 as scaled pixels.
        button.setTextSize(19);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setContentDescription("Send");
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ((InputMethodManager) AuthenticateWithEmailForgotPassword.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AuthenticateWithEmailForgotPassword.this.getWindowToken(), 0);
                // Clears the message from an earlier attempt before the new one starts.
                email_error.setVisibility(View.GONE);

                // A fresh operation and observer are built on every tap, but the operation only
                // runs if validation passes.
                final ForgotPassword forgotPassword = new ForgotPassword();
                forgotPassword.email = email.getText().toString();
                forgotPassword.setObserver(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        setLoading(false);
                        body.setText(Localisation.getLanguageStrings().RememberPasswordConfirmationDirections);
                        // INVISIBLE rather than GONE keeps the layout space, so the confirmation
                        // text does not shift.
                        email.setVisibility(View.INVISIBLE);
                        button.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        setLoading(false);
                        // Every failure shows this same message, and the field's error icon and
                        // red text are not applied on this path.
                        email_error.setText(Localisation.getLanguageStrings().RememberPasswordEmailInvalidCredentialsErrorMessage);
                        email_error.setVisibility(VISIBLE);
                    }
                });

                // If validation fails, checkInputs has already shown the empty or invalid message
                // and nothing is sent.
                if(checkInputs(email)) {
                    // Loading is switched on before execute so that either callback can switch it
                    // off.
                    setLoading(true);
                    operationHandler.execute(forgotPassword);
                }
            }
        });
        addScrollingView(button);
    }
    /**
     * A text watcher that clears the email error state
     * whenever the text of the watched field changes.
     */
    class TextWatcher implements android.text.TextWatcher {
        /**
         * The view this watcher serves; afterTextChanged acts only when it is the email field.
         */
        private View watching;

        public TextWatcher(View watching) {
            this.watching = watching;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (watching == email) {
                // Null icon and null text reset the field to dark text with no right icon and hide
                // the error line.
                updateEmail(null, null);
            }
        }
    }

    final boolean checkInputs(RoundedEditText email) {
        isInputValid = true;
        if (TextUtils.isEmpty(email.getText())) {
            updateEmail(error_icon, Localisation.getLanguageStrings().RememberPasswordEmailEmptyErrorMessage);
            isInputValid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            updateEmail(error_icon, Localisation.getLanguageStrings().RememberPasswordEmailInvalidErrorMessage);
            isInputValid = false;
        }
        return isInputValid;
    }

    /**
     * A non-null errortext means an error, which gives red text and a visible error line; null
     * restores the normal state.
     */
    private void updateEmail(Drawable icon, String errortext) {
        // The left slot always keeps email_icon; only the right slot changes.
        email.setCompoundDrawable(email_icon, null, icon, null);
        email.setTextColor(errortext != null ? 0xFFFA5A59 : 0xFF333333);
        email_error.setText(errortext);
        email_error.setVisibility(errortext == null ? View.GONE : View.VISIBLE);
    }

}
