/*
 * Collects an email and an optional loyalty card number, requires the terms checkbox, and posts a
 * subscribe request. onCreate prefills both fields from PrefsUtils and turns one phrase of the
 * terms label into a link to TermsActivity. Tapping continue runs checkIfValidFields, and only if
 * it passes shows the progress bar and sends getAction's JSON through ABUtils.postServerData. The
 * reply callback hides the progress bar and shows a dialog; on status 1 it also stores the entered
 * email and card number in PrefsUtils, where the next onCreate reads them.
 */
package gr.ab.vassilopoulos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.ABUtils;
import gr.ab.vassilopoulos.util.PrefsUtils;
import gr.ab.vassilopoulos.util.Utils;

import ly.warp.sdk.io.callbacks.CallbackReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsletterActivity extends BaseActivity implements View.OnClickListener {

    //Request parameters
    private static final String ACTION_SUBSCRIBE = "subscribe";
    private static final String KEY_ACTION = "action";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_LOYALTY_CARD_ID = "loyalty_card_id";
    /**
     * Must appear word for word inside lbl_terms_of_registration_newsletter, because its position
     * in that string decides where the clickable span starts.
     */
    public static final String BTN_TERMS_OF_REGISTRATION_CONTENT = "όρους εγγραφής";

    private EditText mEtCardHolderEmail;
    private EditText mEtCardNumber;
    private CheckBox mCbTermsOfRegistration;
    private ProgressBar mPbNewsLetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsletter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(R.string.newsletter);

        mEtCardHolderEmail = (EditText) findViewById(R.id.et_email);
        mEtCardHolderEmail.setText(PrefsUtils.getCardHolderEmail());

        mEtCardNumber = (EditText) findViewById(R.id.et_card_number);
        mEtCardNumber.setText(PrefsUtils.getCardNumber());

        mPbNewsLetter = (ProgressBar) findViewById(R.id.pb_newsletter);

        TextView tvTermsOfRegistration = (TextView) findViewById(R.id.tv_terms_of_registration);

        String tvTermsOfRegistrationText = getString(R.string.lbl_terms_of_registration_newsletter);
        SpannableString spannableText = new SpannableString(tvTermsOfRegistrationText);
        // updateDrawState only sets the colour and does not call super, so the link text is not
        // underlined.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(NewsletterActivity.this, R.color.blue));
            }

            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(NewsletterActivity.this, TermsActivity.class);
                startActivity(intent);
            }
        };
        // The span runs from the first occurrence of the phrase to that index plus the phrase
        // length, so only that phrase opens the terms screen.
        int startIndex = tvTermsOfRegistrationText.indexOf(BTN_TERMS_OF_REGISTRATION_CONTENT);
        spannableText.setSpan(clickableSpan, startIndex, startIndex + BTN_TERMS_OF_REGISTRATION_CONTENT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsOfRegistration.setText(spannableText);
        // Without LinkMovementMethod, taps on the TextView would not reach the span's onClick.
        tvTermsOfRegistration.setMovementMethod(LinkMovementMethod.getInstance());

        mCbTermsOfRegistration = (CheckBox) findViewById(R.id.cb_terms_of_registration);

        TextView btnContinue = (TextView) findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);

        // A stored card number starts the terms box checked; both fields are set again from the
        // same stored values.
        if (!TextUtils.isEmpty(PrefsUtils.getCardNumber())) {
            mCbTermsOfRegistration.setChecked(true);
            mEtCardNumber.setText(PrefsUtils.getCardNumber());
            mEtCardHolderEmail.setText(PrefsUtils.getCardHolderEmail());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                if (checkIfValidFields()) {
                    mPbNewsLetter.setVisibility(View.VISIBLE);
                    // The progress bar was shown just before this call, and both callbacks hide it
                    // again.
                    ABUtils.postServerData(getAction(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            mPbNewsLetter.setVisibility(View.GONE);
                            // Only status 1 is a signup: it shows the success dialog and stores the
                            // email and card. Any other status shows the failure dialog.
                            if (jsonObject.optInt("status") == 1) {
                                showErrorDialog(getString(R.string.dlg_newsletter_success));
                                PrefsUtils.setCardHolderEmail(mEtCardHolderEmail.getText().toString());
                                PrefsUtils.setCardNumber(mEtCardNumber.getText().toString());
                            } else {
                                showErrorDialog(getString(R.string.dlg_newsletter_unsuccessful));
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            mPbNewsLetter.setVisibility(View.GONE);
                            showErrorDialog(getString(R.string.dlg_newsletter_unsuccessful));
                        }
                    });
                }
                break;
            default:
                // Other views go to BaseActivity's click handling.
                super.onClick(v);
        }
    }

    /**
     * The email must be non-empty and pass Utils.isEmailValid; the card may be empty, otherwise it
     * must pass checkIfAbPlusCardIsValid; the terms box must be checked. Only the first failing
     * check shows its dialog: a bad email with unchecked terms shows just the email message.
     */
    private boolean checkIfValidFields() {
        boolean isEmailValid = !TextUtils.isEmpty(mEtCardHolderEmail.getText().toString())
                && Utils.isEmailValid(mEtCardHolderEmail.getText().toString());

        boolean isAbCardValid = TextUtils.isEmpty(mEtCardNumber.getText().toString())
                || ABUtils.checkIfAbPlusCardIsValid(mEtCardNumber.getText().toString());

        boolean isTermsAccepted = mCbTermsOfRegistration.isChecked();

        if (!isEmailValid) {
            showErrorDialog(getString(R.string.dlg_msg_invalid_cardholder_email));
        } else if (!isAbCardValid) {
            showErrorDialog(getString(R.string.dlg_msg_invalid_card_number));
        } else if (!isTermsAccepted) {
            showErrorDialog(getString(R.string.dlg_terms_of_registration_fail));
        }

        return isEmailValid && isAbCardValid && isTermsAccepted;
    }

    /**
     * Sends keys action, email and loyalty_card_id; an empty card field is sent as an empty
     * string. A JSONException is only logged.
     */
    private JSONObject getAction() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_ACTION, ACTION_SUBSCRIBE);
            jsonObject.put(KEY_EMAIL, mEtCardHolderEmail.getText().toString());
            jsonObject.put(KEY_LOYALTY_CARD_ID, mEtCardNumber.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
