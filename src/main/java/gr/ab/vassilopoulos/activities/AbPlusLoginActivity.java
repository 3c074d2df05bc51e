/*
 * Links a card number to the user's session. The user scans an EAN-13 barcode, or types the number
 * once scan attempts run out, then accepts the registration terms and logs in. onCreate finds the
 * views and sets their listeners, then calls setUpLoginLogoutButtons to pick the logged-in or
 * logged-out layout. onClick routes taps, and onActivityResult reads the scanner result and
 * switches between the scanned, manual-entry and error layouts. The isScanInvalid flag decides
 * whether the number is read from the read-only text view or the editable field, and
 * PrefsUtils.scanTries is a shared counter checked against Constants.MAX_SCAN_TRIES.
 */
package gr.ab.vassilopoulos.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.analytics.WarplyAnalyticsHelper;
import gr.ab.vassilopoulos.ui.views.PFHandBookTextView;
import gr.ab.vassilopoulos.util.ABUtils;
import gr.ab.vassilopoulos.util.Constants;
import gr.ab.vassilopoulos.util.PrefsUtils;

import java.util.ArrayList;

import ly.warp.sdk.utils.managers.WarplyUserManager;

/**
 * Views pass this activity to setOnClickListener, so BaseActivity must be a View.OnClickListener;
 * the onClick below overrides it and hands the toolbar back button to the base version.
 */
public class AbPlusLoginActivity extends BaseActivity {

    /**
     * Holds the number from a successful scan, or the stored number when logged in; login reads it
     * while isScanInvalid is false.
     */
    private TextView mTvCardNumber;
    private TextView mBtnLogin;
    private TextView mBtnLogout;
    private TextView mTvTypeCard;
    private View mLlCard;
    /**
     * Each dialog field keeps the last dialog built, so the matching show method can dismiss one
     * still on screen before building a new one.
     */
    private AlertDialog mAlertSuccessfulLogin;
    private AlertDialog mAlertSuccessfulLogout;
    private PFHandBookTextView mTvExplanation;
    private PFHandBookTextView mTvTitle;
    private AlertDialog mErrorDialog;
    private ConstraintLayout mClScanCard;
    private TextView mTvExpand;
    private View expandView;
    private LinearLayout mLlExpandView;
    /**
     * Starts false, so onCreate sets the plus label; only expandView flips it.
     */
    private boolean isViewExpanded = false;
    private TextView mTvBenefitsExplanation;
    private View mFooterToolbarView;
    private CheckBox mCbTermsOfRegistration;
    private AlertDialog mTermsPopup;
    private LinearLayout mLlConditions;
    private PFHandBookTextView mTvCheckCardNumber;
    private PFHandBookTextView mTvTermsInfo;
    private PFHandBookTextView mTvScanAgain;
    private PFHandBookTextView mTvNoCard;
    /**
     * Editable field for a typed number; login reads it once isScanInvalid is true.
     */
    private EditText mEtCardNumber;
    private AlertDialog mInvalidScan;
    /**
     * False while the scanned text is the number source; set true after a failed scan or once the
     * manual-entry layout is shown, and back to false on a successful scan.
     */
    private boolean isScanInvalid = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById call below, which search this layout.
        setContentView(R.layout.activity_ab_plus_login);

        // init views
        mTvCardNumber = findViewById(R.id.et_card_number);
        mEtCardNumber = findViewById(R.id.et_card_number2);
        mLlConditions = findViewById(R.id.ll_conditions);
        // Hidden at start; the scan-result and manual-entry paths in onActivityResult and onClick
        // make it visible.
        mLlConditions.setVisibility(View.GONE);
        mTvCheckCardNumber = findViewById(R.id.tv_check_card_number);
        mTvCheckCardNumber.setVisibility(View.GONE);
        TextView tvTermsRegistration = findViewById(R.id.tv_terms_of_registration);
        String textToHighlight = getString(R.string.lbl_terms_of_registration_ab_plus_login);
        SpannableString spannableString = new SpannableString(textToHighlight);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Does not call super, so the link gets this blue color instead of the default
                // link styling.
                ds.setColor(ContextCompat.getColor(AbPlusLoginActivity.this, R.color.blue));
            }

            @Override
            public void onClick(View widget) {
                // Opens the terms screen without leaving this one, so the user can return and tick
                // the box.
                startActivity(new Intent(AbPlusLoginActivity.this, TermsActivity.class));
            }
        };
        // The resource text must contain this exact phrase: indexOf returns -1 otherwise, and
        // setSpan would get a negative start. Only those words become the link.
        int startIndexOfLink = textToHighlight.indexOf(NewsletterActivity.BTN_TERMS_OF_REGISTRATION_CONTENT);
        // The span covers exactly the phrase length from the found start, and EXCLUSIVE_EXCLUSIVE
        // keeps later inserted text at either edge out of the link.
        spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + NewsletterActivity.BTN_TERMS_OF_REGISTRATION_CONTENT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsRegistration.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
        // the link would not respond.
        tvTermsRegistration.setMovementMethod(LinkMovementMethod.getInstance());
        mTvScanAgain = findViewById(R.id.tv_scan_again);
        mTvScanAgain.setVisibility(View.GONE);
        mCbTermsOfRegistration = findViewById(R.id.cb_terms_of_registration);
        mTvTermsInfo = findViewById(R.id.tv_terms_info);
        mTvTermsInfo.setVisibility(View.GONE);
        mTvTypeCard = findViewById(R.id.tv_type_card);
        mLlCard = findViewById(R.id.ll_card);
        mLlCard.setVisibility(View.GONE);
        // Prefills the stored number, so a logged-in user sees their card when
        // setUpLoginLogoutButtons shows this view.
        mTvCardNumber.setText(PrefsUtils.getCardNumber());
        mTvExpand = findViewById(R.id.tv_expand_btn);
        mTvBenefitsExplanation = findViewById(R.id.tv_ab_plus_benefits_explanation);
        mFooterToolbarView = findViewById(R.id.toolbar_card_layout);
        mFooterToolbarView.setOnClickListener(this);
        // isViewExpanded is still false here, so the label always starts as the plus string.
        mTvExpand.setText(getString(!isViewExpanded ? R.string.plus : R.string.minus));
        expandView = findViewById(R.id.tv_ab_plus_benefits_title);
        expandView.setOnClickListener(this);
        mLlExpandView = findViewById(R.id.ll_what_to_win);
        mBtnLogin = findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        mClScanCard = findViewById(R.id.cl_scan_card_btn);
        mClScanCard.setOnClickListener(this);
        mBtnLogout = findViewById(R.id.btn_logout);
        mBtnLogout.setOnClickListener(this);
        mTvExplanation = findViewById(R.id.tv_ab_plus_explanation);
        mTvTitle = findViewById(R.id.tv_ab_plus_title);
        mTvNoCard = findViewById(R.id.tv_ab_plus_no_card);
        mTvNoCard.setVisibility(View.GONE);

        // Runs last because it changes the visibility of views found above; calling it earlier
        // would touch null fields.
        setUpLoginLogoutButtons();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start, not only on create, so the title is back in place each time the
        // screen returns to the foreground.
        setToolBarTitle(getString(R.string.activity_title_ab_plus_login));
    }

    @Override
    public void onClick(View v) {
        // Each case matches the id of a view given this listener; other ids do nothing.
        switch (v.getId()) {
            case R.id.btn_login:
                // Login with the card number and store it
                if (checkIfValidFields()) {
                    String cardNumber;
                    // Uses the same source choice as checkIfValidFields, so the number validated
                    // is the number logged in.
                    if (!isScanInvalid) {
                        cardNumber = mTvCardNumber.getText().toString();
                    } else {
                        cardNumber = mEtCardNumber.getText().toString();
                    }
                    // The session login and the stored number happen before the dialog; the
                    // dialog's OK button stores the number again, then finishes.
                    WarplyUserManager.sessionLogin(cardNumber);
                    PrefsUtils.setCardNumber(cardNumber);
                    showSuccessfulLogin();
                } else {
                    // checkIfValidFields may already have shown the invalid-card dialog; the terms
                    // popup is added only when the box is unticked, so both can appear for one
                    // tap.
                    if (!mCbTermsOfRegistration.isChecked()) {
                        showAcceptTermsPopup();
                    }
                }
                break;
            case R.id.btn_logout:
                // Logout
                showSuccessfulLogout();
                break;
            case R.id.toolbar_card_layout:
                startActivity(new Intent(AbPlusLoginActivity.this, MyAbPlusCardActivity.class));
                break;
            case R.id.tv_ab_plus_benefits_title:
                // Expand menu for extra benefits
                expandView(isViewExpanded);
                break;
            case R.id.cl_scan_card_btn:
                // Scan card to obtain card number
                // After too many failed scans the card number is entered manually
                if (PrefsUtils.scanTries < Constants.MAX_SCAN_TRIES) {
                    IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                    ArrayList<String> barcodes = new ArrayList<>();
                    // Only EAN-13 barcodes are accepted by the scanner.
                    barcodes.add(BarcodeFormat.EAN_13.toString());
                    scanIntegrator.setDesiredBarcodeFormats(barcodes);
                    scanIntegrator.setCaptureActivity(ToolbarCaptureActivity.class);
                    // The timeout is in milliseconds, so the scanner closes itself after 30
                    // seconds.
                    scanIntegrator.setTimeout(30000);
                    scanIntegrator.initiateScan();
                } else {
                    mTvCheckCardNumber.setVisibility(View.GONE);
                    mTvScanAgain.setVisibility(View.GONE);
                    mTvTypeCard.setVisibility(View.VISIBLE);
                    mLlConditions.setVisibility(View.VISIBLE);
                    mTvTermsInfo.setVisibility(View.VISIBLE);
                    isScanInvalid = true;
                    mTvCardNumber.setVisibility(View.GONE);
                    mEtCardNumber.setVisibility(View.VISIBLE);
                    mLlExpandView.setVisibility(View.GONE);
                    mTvExplanation.setVisibility(View.GONE);
                    mTvTitle.setVisibility(View.GONE);
                    mClScanCard.setVisibility(View.GONE);
                    mBtnLogout.setVisibility(View.GONE);
                    mLlCard.setBackgroundColor(ContextCompat.getColor(AbPlusLoginActivity.this, R.color.gray_light_bgn));
                    mTvNoCard.setVisibility(View.VISIBLE);
                    mLlCard.setVisibility(View.VISIBLE);
                    mBtnLogin.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_toolbar_back:
                // Back navigation is left to BaseActivity.
                super.onClick(v);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The scanner library returns null here when the request code is not its own, which sends
        // the result to the base class below.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // A null intent skips parsing and goes to the final branch, which only looks at the try
        // counter.
        if (intent != null) {
            if (scanningResult != null) {
                // Non-null contents mean a barcode was read; null contents mean the scan failed or
                // was cancelled.
                if (scanningResult.getContents() != null) {
                    // On a read barcode the counter is not changed; the scanned number is shown
                    // read-only with the terms and the login button.
                    if (PrefsUtils.scanTries <= Constants.MAX_SCAN_TRIES) {
                        mTvTitle.setVisibility(View.GONE);
                        mTvExplanation.setVisibility(View.GONE);
                        mLlExpandView.setVisibility(View.GONE);
                        mTvTypeCard.setVisibility(View.GONE);
                        mLlConditions.setVisibility(View.VISIBLE);
                        mTvTermsInfo.setVisibility(View.VISIBLE);
                        isScanInvalid = false;
                        mTvCardNumber.setVisibility(View.VISIBLE);
                        mEtCardNumber.setVisibility(View.GONE);
                        String scanContent = scanningResult.getContents();
                        // The content is shown as read; it is validated only when login is tapped,
                        // through checkIfValidFields.
                        mTvCardNumber.setText(scanContent);
                        mClScanCard.setVisibility(View.GONE);
                        mLlCard.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_light_bgn));
                        mLlCard.setVisibility(View.VISIBLE);
                        mBtnLogout.setVisibility(View.GONE);
                        mBtnLogin.setVisibility(View.VISIBLE);
                    } else {
                        // Reached when a barcode is read but the counter is already past the
                        // limit; the manual-entry layout is shown instead of the scanned number.
                        mTvCheckCardNumber.setVisibility(View.GONE);
                        mTvScanAgain.setVisibility(View.GONE);
                        mTvTypeCard.setVisibility(View.VISIBLE);
                        mLlConditions.setVisibility(View.VISIBLE);
                        mTvTermsInfo.setVisibility(View.VISIBLE);
                        isScanInvalid = true;
                        mTvCardNumber.setVisibility(View.GONE);
                        mEtCardNumber.setVisibility(View.VISIBLE);
                        mLlExpandView.setVisibility(View.GONE);
                        mTvExplanation.setVisibility(View.GONE);
                        mTvTitle.setVisibility(View.GONE);
                        mClScanCard.setVisibility(View.GONE);
                        mBtnLogout.setVisibility(View.GONE);
                        mLlCard.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_light_bgn));
                        mTvNoCard.setVisibility(View.VISIBLE);
                        mLlCard.setVisibility(View.VISIBLE);
                        mBtnLogin.setVisibility(View.VISIBLE);
                    }
                } else {
                    isScanInvalid = true;
                    // Counts one failed try. Example with a limit of 3: the third failure leaves
                    // scanTries at 3, so the check below does not fire, but the next tap on the
                    // scan button fails 3 < 3 and shows manual entry.
                    PrefsUtils.scanTries++;
                    // Scan is invalid or cancelled, show dialog
                    showInvalidScanDialog();
                    if (PrefsUtils.scanTries > Constants.MAX_SCAN_TRIES) {
                        mTvCheckCardNumber.setVisibility(View.GONE);
                        mTvScanAgain.setVisibility(View.GONE);
                        mTvTypeCard.setVisibility(View.VISIBLE);
                        mLlConditions.setVisibility(View.VISIBLE);
                        mTvTermsInfo.setVisibility(View.VISIBLE);
                        isScanInvalid = true;
                        mTvCardNumber.setVisibility(View.GONE);
                        mEtCardNumber.setVisibility(View.VISIBLE);
                        mLlExpandView.setVisibility(View.GONE);
                        mTvExplanation.setVisibility(View.GONE);
                        mTvTitle.setVisibility(View.GONE);
                        mClScanCard.setVisibility(View.GONE);
                        mBtnLogout.setVisibility(View.GONE);
                        mLlCard.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_light_bgn));
                        mTvNoCard.setVisibility(View.VISIBLE);
                        mLlCard.setVisibility(View.VISIBLE);
                        mBtnLogin.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Results for other request codes go to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else if (PrefsUtils.scanTries >= Constants.MAX_SCAN_TRIES) {
            // With no result data, the layout changes only once the counter has reached the limit;
            // otherwise the screen stays as it was.
            mTvCheckCardNumber.setVisibility(View.GONE);
            mTvScanAgain.setVisibility(View.GONE);
            mTvTypeCard.setVisibility(View.VISIBLE);
            mLlConditions.setVisibility(View.VISIBLE);
            mTvTermsInfo.setVisibility(View.VISIBLE);
            isScanInvalid = true;
            mTvCardNumber.setVisibility(View.GONE);
            mEtCardNumber.setVisibility(View.VISIBLE);
            mLlExpandView.setVisibility(View.GONE);
            mTvExplanation.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);
            mClScanCard.setVisibility(View.GONE);
            mBtnLogout.setVisibility(View.GONE);
            mLlCard.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_light_bgn));
            mTvNoCard.setVisibility(View.VISIBLE);
            mLlCard.setVisibility(View.VISIBLE);
            mBtnLogin.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Check if card is valid & accept terms.
     * @return true if card num is valid and terms checked
     */
    private boolean checkIfValidFields() {
        String cardNumber;
        boolean isValidCardNumber;
        boolean isAcceptedTerms;

        // Picks the same source as the login branch in onClick, based on isScanInvalid.
        if (!isScanInvalid) {
            cardNumber = mTvCardNumber.getText().toString();
        } else {
            cardNumber = mEtCardNumber.getText().toString();
        }

        // Here validation to check if card number is valid
        isValidCardNumber = !TextUtils.isEmpty(cardNumber) && ABUtils.checkIfAbPlusCardIsValid(cardNumber);

        // Here validation to check if user has accepted terms of card registration
        isAcceptedTerms = mCbTermsOfRegistration.isChecked();

        // If card num is invalid, a modal appears
        if (!isValidCardNumber) {
            // Calling this method can show a dialog, so it is more than a pure check.
            showErrorScanDialog();
        }

        // If can be registered, both card number and terms must be valid
        return isValidCardNumber && isAcceptedTerms;
    }

    /**
     * Modal which appears warning user that he need a valid card.
     */
    private void showErrorScanDialog() {
        // Dismisses a still-showing earlier instance before replacing the field.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        mErrorDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.dlg_msg_invalid_card_number2))
                .setNeutralButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mErrorDialog.dismiss();
                        // The OK button returns to a scan-first layout: intro texts and scan
                        // button shown, card panel and both buttons hidden. isScanInvalid is left
                        // as it was.
                        mTvTitle.setVisibility(View.VISIBLE);
                        mTvExplanation.setVisibility(View.VISIBLE);
                        mLlExpandView.setVisibility(View.VISIBLE);
                        mTvTypeCard.setVisibility(View.VISIBLE);
                        mLlConditions.setVisibility(View.GONE);
                        mTvTermsInfo.setVisibility(View.GONE);
                        mTvCardNumber.setVisibility(View.GONE);
                        mEtCardNumber.setVisibility(View.VISIBLE);
                        mClScanCard.setVisibility(View.VISIBLE);
                        mLlCard.setBackgroundColor(ContextCompat.getColor(AbPlusLoginActivity.this, R.color.gray_light_bgn));
                        mLlCard.setVisibility(View.GONE);
                        mBtnLogout.setVisibility(View.GONE);
                        mBtnLogin.setVisibility(View.GONE);
                        mFooterToolbarView.setVisibility(View.GONE);
                    }
                })
                .create();
        // Skips showing when the activity is finishing, since a dialog cannot be shown once its
        // window is going away.
        if (!isFinishing()) {
            mErrorDialog.show();
        }
    }

    /**
     * Display modal for successful login
     */
    private void showSuccessfulLogin() {
        if (mAlertSuccessfulLogin != null && mAlertSuccessfulLogin.isShowing()) {
            mAlertSuccessfulLogin.dismiss();
        }
        mAlertSuccessfulLogin = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.dlg_ab_plus_login_success)
                .setNeutralButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the number at OK time from the same source as the login, based on
                        // isScanInvalid.
                        String cardNumber;

                        if (!isScanInvalid) {
                            cardNumber = mTvCardNumber.getText().toString();
                        } else {
                            cardNumber = mEtCardNumber.getText().toString();
                        }
                        PrefsUtils.setCardNumber(cardNumber);
                        // When a user has add a card-clean card remove tag & add add_card tag
                        WarplyAnalyticsHelper.trackTag("user_has_add_av_card");
                        WarplyAnalyticsHelper.removeTag("user_has_remove_av_card");
                        // RESULT_OK tells the calling screen a card was added before this screen
                        // closes.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .create();
        // Unlike showErrorScanDialog, this is shown without an isFinishing check.
        mAlertSuccessfulLogin.show();
    }

    /**
     * Modal which displays that user has not accepted terms of registration
     */
    private void showAcceptTermsPopup() {
        if (mTermsPopup != null && mTermsPopup.isShowing()) {
            mTermsPopup.dismiss();
        }
        // Not cancelable, so only the OK button closes it.
        mTermsPopup = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.dlg_ab_plus_accept_terms)
                .setNeutralButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only dismisses; the screen stays as it was, so the user can tick the box
                        // and tap login again.
                        dialog.dismiss();
                    }
                })
                .create();
        mTermsPopup.show();
    }

    /**
     * Display modal for invalid scan
     */
    private void showInvalidScanDialog() {
        if (mInvalidScan != null && mInvalidScan.isShowing()) {
            mInvalidScan.dismiss();
        }
        // Built fresh on each failed scan, after any earlier instance still showing has been
        // dismissed.
        mInvalidScan = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.dlg_ab_plus_invalid_scan)
                .setNeutralButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing it leaves the layout chosen by onActivityResult in place.
                        dialog.dismiss();
                    }
                })
                .create();
        mInvalidScan.show();
    }

    /**
     * Invoke modal displays successful logout
     */
    private void showSuccessfulLogout() {
        if (mAlertSuccessfulLogout != null && mAlertSuccessfulLogout.isShowing()) {
            mAlertSuccessfulLogout.dismiss();
        }
        mAlertSuccessfulLogout = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.dlg_ab_plus_logout)
                .setNeutralButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The holder name and number are cleared with empty strings rather than
                        // removed.
                        PrefsUtils.setCardHolderName("");
                        PrefsUtils.setCardNumber("");
                        // When a user has removed card: {add remove card tag} & {remove add_card tag}
                        WarplyAnalyticsHelper.trackTag("user_has_remove_av_card");
                        WarplyAnalyticsHelper.removeTag("user_has_add_av_card");
                        // RESULT_CANCELED tells the calling screen the card was removed before
                        // this screen closes.
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                })
                .create();
        mAlertSuccessfulLogout.show();
    }

    /**
     * If the user is not logged in, allow him to scan the card;
     * otherwise show the card and the logout button.
     */
    private void setUpLoginLogoutButtons() {
        // Logged out: only the scan button and card type text are shown, and login stays hidden
        // until a scan or manual entry brings it up.
        if (!ABUtils.isUserLoggedIn()) {
            mBtnLogout.setVisibility(View.GONE);
            mBtnLogin.setVisibility(View.GONE);
            mFooterToolbarView.setVisibility(View.GONE);
            mClScanCard.setVisibility(View.VISIBLE);
            mTvTypeCard.setVisibility(View.VISIBLE);
        } else {
            // Logged in: shows the stored number on a white card panel with the logout button; the
            // other layouts use the light gray background.
            mTvCardNumber.setVisibility(View.VISIBLE);
            mBtnLogin.setVisibility(View.GONE);
            mBtnLogout.setVisibility(View.VISIBLE);
            mFooterToolbarView.setVisibility(View.GONE);
            mClScanCard.setVisibility(View.GONE);
            mTvTypeCard.setVisibility(View.GONE);
            mLlCard.setVisibility(View.VISIBLE);
            mLlCard.setBackgroundColor(
                    ContextCompat.getColor(this, android.R.color.white));
        }
    }

    /**
     * This method is called to expand view for extra info about ab plus benefits
     * @param wasExpanded is true if view is expanded, false in other case
     */
    private void expandView(boolean wasExpanded) {
        // wasExpanded is the state before this tap. The flag is flipped, and the label and the
        // visibility follow the new state. Example: first tap passes false, shows the minus
        // label, sets the flag true and shows the explanation.
        mTvExpand.setText(getString(wasExpanded ? R.string.plus : R.string.minus));
        isViewExpanded = !isViewExpanded;
        mTvBenefitsExplanation.setVisibility(wasExpanded ? View.GONE : View.VISIBLE);
    }
}
