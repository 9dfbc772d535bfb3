/*
 * A card-number input for subscription card payments, built on a Material text input layout that
 * adds its own edit text as a child. On each edit the text watcher reformats the number and sets a
 * card-network icon. Once at least eight digits are present it requests BIN details through
 * CardDetailRepo. One shared JSON object, cardInfoResponse, gathers the BIN details, digit count
 * and Luhn result, and it is passed to the ICardInfo callback after each settled edit and each BIN
 * reply. initialize must supply a session and callback before any lookup or callback can happen.
 * doSubscriptionPayment rebuilds the caller's payment around the typed digits, and clearData
 * cancels the repo and nulls the fields, which leaves the view unusable.
 */
package com.cashfree.pg.core.api.ui;

import logger.CFLoggerService;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFCorePaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.subscription.card.CFSubsCard;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFError;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.ICardDetailNetworkResponseListener;
import com.cashfree.pg.core.hidden.repo.CardDetailRepo;
import com.cashfree.pg.core.hidden.utils.CardDetailMode;
import com.cashfree.pg.core.hidden.utils.CardType;
import com.cashfree.pg.core.hidden.utils.CardUtil;
import com.cashfree.pg.network.NetworkUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CFSubsCardNumberView extends TextInputLayout {

    private static final String TAG = "CFSubsCardNumberView";

    /**
     * Keys in cardInfoResponse for the BIN reply, the sanitised digit count and the Luhn result.
     */
    private static final String CARD_BIN_INFO = "cardBinInfo";

    private static final String CARD_LEN = "cardLength";

    private static final String LUHN_CHECK_INFO = "luhnCheckInfo";
    private static final int DEFAULT_TEXT_SIZE = 16;
    private TextInputEditText textInputEditText;
    /**
     * Lazily created edit text returned by getEditText in place of the field that actually holds
     * the input.
     */
    private TextInputEditText dummyEditText;
    /**
     * Eight-digit prefix of the last BIN request, compared on later edits so that typing further
     * digits does not start another lookup.
     */
    private String firstEightDigits = "";
    /**
     * Parsed reply of the latest BIN lookup; null while a lookup is pending, after a failure, or
     * after a reset.
     */
    private JSONObject binInfo = null;
    private Context mContext;
    private CardDetailRepo binRepo;
    private CFSubscriptionSession subscriptionSession;
    private ICardInfo cardInfoCallback;
    private int inputTextSize = DEFAULT_TEXT_SIZE;

    private String cardErrorMessage = "Enter a valid card number.";

    /**
     * Mutated in place and handed to the callback each time, so the callback always receives the
     * same instance.
     */
    private final JSONObject cardInfoResponse = new JSONObject();

    public CFSubsCardNumberView(Context context) {
        super(context);
        init(context, null);
    }

    public CFSubsCardNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CFSubsCardNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void addCardLenInfo(int len) {
        try {
            cardInfoResponse.put(CARD_LEN, len);
        } catch (Exception e) {
            CFLoggerService.getInstance().logError(TAG, e.getMessage());
        }
    }

    private void addEditText(Context context, AttributeSet attrs) {
        // Guarded so the inner field is created and added only once; the XML attributes are passed
        // on to it as well.
        if (textInputEditText == null) {
            textInputEditText = new TextInputEditText(context, attrs);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textInputEditText.setLayoutParams(layoutParams);
            addView(textInputEditText, layoutParams);
        }
    }

    private void addListeners() {
        if (textInputEditText != null) {
            textInputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit hides a validation error shown on focus loss.
                    setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text only clears the network icon, and the callback is not fired.
                    if (s != null && s.toString().length() > 0) {
                        CardUtil.CardFormatResult resultAfterFormatting = CardUtil
                                .getCardNumberFormatted(s.toString(), textInputEditText.getSelectionStart());
                        checkAndUpdateCardUI(s.toString(), resultAfterFormatting);
                        // A reformat re-enters this watcher via setText, which then updates the callback info
                        if (!resultAfterFormatting.isUpdated()) {
                            checkAndUpdateCallbackInfo();
                        }
                    } else {
                        setEndIconDrawable(0);
                    }
                }
            });
            // Validation runs only when focus leaves the field, not while typing.
            textInputEditText.setOnFocusChangeListener((view, hasFocus) -> {
                if (!hasFocus) {
                    validateOnFocusChange();
                }
            });
        }
    }

    /**
     * Sanitised digit count decides the BIN work. At 8 digits, e.g. "41111111", a lookup starts.
     * At 9 or more with the same prefix, the stored reply is reused. A different prefix, e.g. from
     * a paste, refetches. Under 8 digits the prefix and BIN data are cleared. Length and Luhn are
     * then stored, and the callback fires at once, before any pending BIN reply.
     */
    private void checkAndUpdateCallbackInfo() {
        if (!isCardInputInitialized()) {
            return;
        }

        String sanitisedCardNumber = CardUtil.getCardNumberSanitised(textInputEditText.getText().toString());
        int cardNumberLen = sanitisedCardNumber.length();

        if (cardNumberLen == 8) {
            firstEightDigits = sanitisedCardNumber;
            fetchCardInfo(sanitisedCardNumber);
        } else if (cardNumberLen > 8) {
            if (firstEightDigits.equalsIgnoreCase(sanitisedCardNumber.substring(0, 8))) {
                updateBinInfo();
            } else {
                firstEightDigits = sanitisedCardNumber.substring(0, 8);
                // The full sanitised number is sent here, not only the eight-digit prefix.
                fetchCardInfo(sanitisedCardNumber);
            }
        } else {
            resetCardCallbackData();
        }

        addCardLenInfo(cardNumberLen);
        fetchAndUpdateLuhnCheckInfo(sanitisedCardNumber);

        triggerCardInfoCallback();
    }

    private void checkAndUpdateCardUI(String cardNumber, CardUtil.CardFormatResult result) {
        // The icon is chosen from the raw text before any reformat is applied.
        setCardNetworkImage(cardNumber);
        if (result.isUpdated()) {
            textInputEditText.setText(result.getFormattedNumber());
            // setText moves the cursor, so it is put back where the formatter computed.
            textInputEditText.setSelection(result.getCursorPosition());
        }
    }

    /**
     * Holder name, expiry, CVV and channel come from the caller's card, while the number is
     * replaced by the field's digits. The cast relies on the instanceof check in
     * doSubscriptionPayment.
     */
    private CFSubsCard createCFSubsCard(CFPayment cfPayment) throws CFException {
        String text = CardUtil.getCardNumberSanitised(textInputEditText.getText().toString());
        if (text == null || text.isEmpty()) {
            throw new CFException("Card number can't be null or empty");
        }

        CFSubsCard cfSubsCard = ((CFSubsCardPayment) cfPayment).getCfCard();
        return new CFSubsCard.CFSubsCardBuilder()
                .setCardNumber(text)
                .setCardHolderName(cfSubsCard.getCardHolderName())
                .setCardExpiryMonth(cfSubsCard.getCardExpiryMonth())
                .setCardExpiryYear(cfSubsCard.getCardExpiryYear())
                .setCVV(cfSubsCard.getCardCvv())
                .setChannel(cfSubsCard.getChannel())
                .build();
    }

    /**
     * Nothing is requested when the repo or session is null, i.e. before initialize or after
     * clearData. A failure clears BIN data and notifies. A reply that fails to parse is only
     * logged, with no callback.
     */
    private void fetchAndUpdateBinInfo(String cardNo) {
        try {
            if (binRepo != null && subscriptionSession != null) {
                binRepo.getCardDetails(cardNo, CardDetailMode.BIN, subscriptionSession, new ICardDetailNetworkResponseListener() {
                    @Override
                    public void onFailure(CFErrorResponse cfErrorResponse) {
                        resetBinData();
                        triggerCardInfoCallback();
                    }

                    @Override
                    public void onSuccess(String cardDetailResponse) {
                        try {
                            binInfo = new JSONObject(cardDetailResponse);
                            updateBinInfo();
                            triggerCardInfoCallback();
                        } catch (Exception e) {
                            CFLoggerService.getInstance().logError(TAG, e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            CFLoggerService.getInstance().logError(TAG, e.getMessage());
        }
    }

    private void fetchAndUpdateLuhnCheckInfo(String sanitisedCardNumber) {
        try {
            // SUCCESS is written first and overwritten with FAIL, so the key is present after
            // every edit.
            cardInfoResponse.put(LUHN_CHECK_INFO, "SUCCESS");
            if (!luhnCheckStatus(sanitisedCardNumber)) {
                cardInfoResponse.put(LUHN_CHECK_INFO, "FAIL");
            }
        } catch (Exception e) {
            CFLoggerService.getInstance().logError(TAG, e.getMessage());
        }
    }

    private void fetchCardInfo(String cardNo) {
        // Cleared so that updateBinInfo adds nothing from this point until the new reply arrives.
        binInfo = null;
        fetchAndUpdateBinInfo(cardNo);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        // The connectivity check reads mContext when it runs, not when the repo is created.
        binRepo = new CardDetailRepo(Executors.newSingleThreadExecutor(), () -> NetworkUtil.isNetworkConnected(mContext));
        // Attributes are read before the field is created and styled, so initDefaults sees the
        // configured text size.
        loadAttributes(attrs);
        addEditText(context, attrs);
        initDefaults();
        addListeners();
    }

    private void initDefaults() {
        if (textInputEditText != null) {
            textInputEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            textInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            textInputEditText.setHint(null);
            // inputTextSize comes from getDimensionPixelSize, so it is applied in pixels.
            textInputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
            // The limit counts every character of the field's text, including any separators the
            // formatter inserts.
            textInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
            setEndIconMode(END_ICON_CUSTOM);
            // A null tint list leaves the network logo in its own colours.
            setEndIconTintList(null);
            setEndIconTintMode(PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Amex is accepted at 15 or more digits and Diners Club at 14 or more, which lets these
     * shorter cards pass validateOnFocusChange.
     */
    private boolean isAmexOrDinerCardAndValid() {
        boolean isAmexCardValid = false;
        boolean isDinersCardValid = false;
        if (isCardInputInitialized()) {
            isAmexCardValid = CardUtil.getCardType(textInputEditText.getText().toString()) == CardType.AMEX && CardUtil.getCardNumberSanitised(textInputEditText.getText().toString()).length() >= 15;
            isDinersCardValid = CardUtil.getCardType(textInputEditText.getText().toString()) == CardType.DINERSCLUB && CardUtil.getCardNumberSanitised(textInputEditText.getText().toString()).length() >= 14;
        }

        return isAmexCardValid || isDinersCardValid;
    }

    private boolean isCardInputInitialized() {
        return textInputEditText != null && textInputEditText.getText() != null;
    }

    private void loadAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CFCardNumberView, 0, 0);
        try {
            String cardError = typedArray.getString(R.styleable.CFCardNumberView_cf_card_error_text);
            cardErrorMessage = cardError != null ? cardError : cardErrorMessage;
            // The fallback 16 is used as a pixel size, not sp.
            inputTextSize = typedArray.getDimensionPixelSize(R.styleable.CFCardNumberView_cf_card_text_size, DEFAULT_TEXT_SIZE);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Luhn checksum that walks from the rightmost digit and doubles every second one, subtracting
     * 9 when the doubled value exceeds 9. For "79927398713" the undoubled digits give 42, the
     * doubled digits give 2+7+6+4+9=28, and 70 % 10 == 0, so the check passes.
     */
    private boolean luhnCheckStatus(String cardNumber) {
        char[] cardNoArray = cardNumber.toCharArray();
        if (cardNumber.isEmpty()) {
            return false;
        }
        int tempSum = 0, sum = 0, isSecondDigit = 0;
        for (int i = cardNoArray.length - 1; i >= 0; --i) {
            tempSum = Character.digit(cardNoArray[i], 10);
            if (isSecondDigit != 0) {
                tempSum *= 2;
                if (tempSum > 9) {
                    tempSum -= 9;
                }
            }

            sum += tempSum;
            isSecondDigit ^= 1;
        }

        return (sum % 10 == 0);
    }

    /**
     * The payment session id becomes the subscription session id and the order id becomes the
     * subscription id. Every environment other than SANDBOX maps to PRODUCTION.
     */
    private CFSubscriptionSession mapCFSessionToCFSubsSession(CFPayment cfPayment) throws CFException {
        CFSession cfSession = cfPayment.getCfSession();
        return new CFSubscriptionSession.CFSubscriptionSessionBuilder()
                .setSubscriptionSessionID(cfSession.getPaymentSessionID())
                .setSubscriptionId(cfSession.getOrderId())
                .setEnvironment(CFSession.Environment.SANDBOX == cfSession.getCFEnvironment() ? CFSubscriptionSession.Environment.SANDBOX : CFSubscriptionSession.Environment.PRODUCTION)
                .build();
    }

    private CFPayment mapPaymentObjectToCFSubsCardPayment(CFPayment cfPayment) throws CFException {
        CFPayment originalPayment = cfPayment;
        CFSubscriptionSession cfSession = mapCFSessionToCFSubsSession(cfPayment);
        CFSubsCard cfSubsCard = createCFSubsCard(cfPayment);
        cfPayment = new CFSubsCardPayment.CFSubsCardPaymentBuilder()
                .setSubsCard(cfSubsCard)
                .setSubscriptionSession(cfSession)
                .build();
        // The builder is given only the card and session, so theme and SDK flow are copied over
        // from the caller's payment.
        cfPayment.setTheme(originalPayment.getTheme());
        cfPayment.setCfSDKFlow(originalPayment.getCfSDKFlow());
        return cfPayment;
    }

    private void resetBinData() {
        binInfo = null;
        cardInfoResponse.remove(CARD_BIN_INFO);
    }

    private void resetCardCallbackData() {
        firstEightDigits = "";
        resetBinData();
    }

    private void setCardNetworkImage(String cardNo) {
        // Under four characters no network is shown.
        if (cardNo != null && cardNo.length() < 4) {
            setEndIconDrawable(0);
            return;
        }

        CardType cardType = CardUtil.getCardType(cardNo);

        switch (cardType) {
            case VISA:
                setEndIconDrawable(R.drawable.ic_visa);
                break;
            case MASTERCARD:
                setEndIconDrawable(R.drawable.ic_mastercard);
                break;
            case RUPAY:
                setEndIconDrawable(R.drawable.ic_rupay);
                break;
            case DISCOVER:
                // The Discover logo waits for seven raw characters; below that the previously set
                // icon stays.
                if (cardNo != null && cardNo.length() >= 7) {
                    setEndIconDrawable(R.drawable.cf_card_vendor_discover);
                }
                break;
            case AMEX:
                setEndIconDrawable(R.drawable.ic_amex);
                break;
            case DINERSCLUB:
                setEndIconDrawable(R.drawable.ic_diners);
                break;
            case JCB:
                setEndIconDrawable(R.drawable.ic_jcb);
                break;
            default:
                setEndIconDrawable(0);
        }
    }

    private void setCardNumberError(String errorMessage) {
        // Null falls back to the message configured through attributes.
        errorMessage = errorMessage == null ? cardErrorMessage : errorMessage;
        setError(errorMessage);
        setErrorEnabled(true);
    }

    private void triggerCardInfoCallback() {
        if (cardInfoCallback != null) {
            cardInfoCallback.onInfo(cardInfoResponse);
        }
    }

    private void updateBinInfo() {
        if (binInfo != null) {
            try {
                cardInfoResponse.put(CARD_BIN_INFO, binInfo);
            } catch (Exception e) {
                CFLoggerService.getInstance().logError(TAG, e.getMessage());
            }
        }
    }

    private void validateOnFocusChange() {
        // An error is shown below 16 digits unless the number is a long-enough Amex or Diners
        // card. For example, a 15-digit Visa shows the error, while a 15-digit Amex does not.
        if ((textInputEditText.getText() == null ||
                CardUtil.getCardNumberSanitised(textInputEditText.getText().toString()).length() < 16) &&
                !isAmexOrDinerCardAndValid()) {
            setCardNumberError(cardErrorMessage);
        }
    }


    public void clearData() {
        if (isCardInputInitialized()) {
            // Clearing the text runs the watcher (clearing the icon) while the field is still
            // attached.
            textInputEditText.getText().clear();
        }

        resetCardCallbackData();

        if (binRepo != null) {
            binRepo.cancel();
            binRepo = null;
        }

        // After these fields are nulled, isCardInputInitialized is false and doSubscriptionPayment
        // throws.
        mContext = null;
        subscriptionSession = null;
        textInputEditText = null;
        dummyEditText = null;
        cardInfoCallback = null;
    }

    /**
     * Context, field and payment type are checked in that order. The analytics event is recorded
     * only after the gateway call returns without throwing.
     */
    public void doSubscriptionPayment(Context context, CFPayment cfPayment) throws CFException {
        if (context == null) {
            throw new CFException("Context can't be null");
        }

        if (!isCardInputInitialized()) {
            throw new CFException("View is not initialized");
        }

        if (!(cfPayment instanceof CFSubsCardPayment)) {
            CFLoggerService.getInstance().logError(TAG, "payment object is not type of CFSubsCardPayment");
            throw CFError.INVALID_PAYMENT_OBJECT.getException();
        }

        cfPayment = mapPaymentObjectToCFSubsCardPayment(cfPayment);
        CFCorePaymentGatewayService.getInstance().doSubscriptionPayment(context, cfPayment);

        AnalyticsUtil.addEvent(UserEvents.ELEMENT_CARD_PAYMENT_STARTED);
    }

    @Override
    public EditText getEditText() {
        if (dummyEditText == null) {
            dummyEditText = new TextInputEditText(mContext);
        }

        return dummyEditText;
    }

    /**
     * The callback is stored before the session is checked, so a null session throws but leaves
     * the callback set.
     */
    public void initialize(CFSubscriptionSession cfSubscriptionSession, ICardInfo iCardInfo) throws CFException {
        if (iCardInfo == null) {
            throw new CFException("Callback can't be null");
        }
        cardInfoCallback = iCardInfo;
        if (cfSubscriptionSession == null) {
            throw new CFException("CFSubscriptionSession can't be null");
        }
        subscriptionSession = cfSubscriptionSession;
    }
}
