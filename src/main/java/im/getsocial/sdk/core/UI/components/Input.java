/*
 * Builds a vertical layout whose first row holds a weighted EditText and a send TextView, with a
 * hidden divider beneath. A click on the send view and any editor action both go through submit,
 * which hands the current text to the listener only while this view is enabled. After every edit
 * the send view's alpha is refreshed and the listener is told. setEnabled passes its state to both
 * children and then refreshes the alpha again.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * A text box with a send button beside it, and an optional divider line below. The send button
 * and the keyboard's send action hand the text to the OnSubmitListener; the button is dimmed while
 * there is nothing to post.
 */
public class Input extends LinearLayout {

    private final EditText editText;
    private final TextView sendButton;
    private final View divider;
    private final OnSubmitListener onSubmitListener;

    /**
     * Implemented by the owner of the box. onSubmit receives this Input so that the owner can
     * clear or disable it, and onTextChanged fires after each edit.
     */
    public interface OnSubmitListener {
        void onSubmit(Input input, String data);

        void onTextChanged();
    }

    public Input(Context context, String placeholder, OnSubmitListener onSubmitListener) {
        super(context);
        this.onSubmitListener = onSubmitListener;
        Configuration configuration = GetSocial.getConfiguration();
        setOrientation(VERTICAL);
        int padding = configuration.scaleHardcodedValue(8);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setHint(placeholder);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Sentences are always capitalised; the no-suggestions flag is added only when the
        // configuration turns suggestions off.
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        if (!configuration.getInputTextSuggestionsEnabled()) {
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        editText.setInputType(inputType);
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.GRAY);
        editText.setBackgroundColor(Color.WHITE);
        editText.setPadding(padding, padding, padding, padding);
        // Width 0 with weight 1 lets the text box take all the width left after the send view has
        // taken its wrap-content width.
        LayoutParams editParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        editParams.weight = 1;
        row.addView(editText, editParams);

        sendButton = new TextView(context);
        sendButton.setText(Localisation.getLanguageStrings().SendButton);
        sendButton.setTextColor(Color.WHITE);
        sendButton.setBackgroundColor(0xff2f7fd0);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setPadding(padding * 2, padding, padding * 2, padding);
        LayoutParams sendParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        sendParams.leftMargin = padding;
        row.addView(sendButton, sendParams);

        divider = new View(context);
        divider.setBackgroundColor(0x33000000);
        divider.setVisibility(GONE);
        // The divider is at least one pixel tall even if the scaled one-unit height comes out
        // smaller, and it stays GONE until showBottomDivider is called.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, configuration.scaleHardcodedValue(1))));

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                // Every editor action submits, not only send, and returning true marks the action
                // as handled.
                return true;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after the text has changed, so isPostEnabled and getText already see
                // the new text.
                updateSendButton();
                Input.this.onSubmitListener.onTextChanged();
            }
        });
        // Sets the starting alpha; the text is empty at this point, so the send view starts
        // dimmed.
        updateSendButton();
    }

    private void submit() {
        // Only the enabled state is checked here, not isPostEnabled, so the listener also receives
        // blank text.
        if (isEnabled()) {
            onSubmitListener.onSubmit(this, getText());
        }
    }

    private void updateSendButton() {
        // Full opacity only when enabled and the text is not blank; for example, three spaces trim
        // to length 0 and leave the view at 0.4.
        sendButton.setAlpha(isEnabled() && isPostEnabled() ? 1f : .4f);
    }

    /**
     * True when the text holds more than white space.
     */
    public boolean isPostEnabled() {
        return getText().trim().length() > 0;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void clear() {
        editText.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children are set one by one because a LinearLayout does not pass its enabled state
        // down; updateSendButton runs last so the alpha sees the new state.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        sendButton.setEnabled(enabled);
        updateSendButton();
    }

    public void showBottomDivider() {
        divider.setVisibility(VISIBLE);
    }

    public void setBackgroundConfiguration(Configuration configuration, String elementId) {
        CompatibilityManager.viewSetBackground(this, configuration.getDrawable(elementId));
    }
}
