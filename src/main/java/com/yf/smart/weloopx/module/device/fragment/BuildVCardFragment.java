/*
 * Lets the user edit a personal contact card and turns it into vCard text. onCreateView sets up
 * four length-limited inputs, fills them and the card preview from a vCard string passed in the
 * "vcard" argument, and plays entry animations. While the user edits, focus changes and keyboard
 * actions copy the inputs into the preview labels, using placeholder strings for empty fields.
 * Tapping the build button checks that name and phone are filled, then writes a vCard 4.0 string
 * and posts it as a NewVCardEvent. The back button finishes the host activity.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.yf.lib.event.EventCenter;
import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.TintEditText;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.device.activity.VCardActivity;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

public class BuildVCardFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private final String logTag = "BuildVCardFragment";

    /**
     * Containers animated on entry: rlInfo only when no card exists yet, rlEditor every time.
     */
    private View rlInfo;
    private View rlEditor;
    /**
     * Input fields. The fragment listens to each one for focus changes and editor actions so the
     * preview stays in step with them.
     */
    private TintEditText etFirstName;
    private TintEditText etPhone;
    private TintEditText etCompany;
    private TintEditText etEmail;

    /**
     * Preview labels that mirror the inputs. The phone, email and company labels are each the
     * text_content child inside their own row layout.
     */
    private TextView cardNameText;
    private TextView cardPhoneText;
    private TextView cardEmailText;
    private TextView cardCompanyText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_build_vcard, container, false);
        TextView tvTitle = root.findViewById(R.id.tvTitle);

        tvTitle.setText(R.string.personal_vcard);

        AlphaImageView btnLeft = root.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnLeft.setImageResource(R.drawable.back_black);
        btnLeft.setVisibility(View.VISIBLE);

        AlphaTextView tvRight = root.findViewById(R.id.tvRight);
        tvRight.setText(R.string.synchronize_quick_code);
        tvRight.setVisibility(View.VISIBLE);

        rlInfo = root.findViewById(R.id.rlInfo);
        rlEditor = root.findViewById(R.id.rlEditor);

        etFirstName = root.findViewById(R.id.et_first_name);
        etPhone = root.findViewById(R.id.et_phone);
        etCompany = root.findViewById(R.id.et_company);
        etEmail = root.findViewById(R.id.et_email);

        etFirstName.setOnEditorActionListener(this);
        etPhone.setOnEditorActionListener(this);
        etCompany.setOnEditorActionListener(this);
        etEmail.setOnEditorActionListener(this);

        etFirstName.setOnFocusChangeListener(this);
        etPhone.setOnFocusChangeListener(this);
        etCompany.setOnFocusChangeListener(this);
        etEmail.setOnFocusChangeListener(this);

        cardNameText = root.findViewById(R.id.text_card_name);
        cardPhoneText = root.findViewById(R.id.text_card_phone).findViewById(R.id.text_content);
        cardEmailText = root.findViewById(R.id.text_card_email).findViewById(R.id.text_content);
        cardCompanyText = root.findViewById(R.id.text_card_company).findViewById(R.id.text_content);

        cardNameText.setMaxEms(8);
        cardEmailText.setMaxEms(10);
        cardCompanyText.setMaxEms(10);

        // Placeholders shown until real values are loaded below or typed by the user.
        cardNameText.setText(R.string.v_card_name);
        cardPhoneText.setText(R.string.v_card_phone);
        cardEmailText.setText(R.string.v_card_email);
        cardCompanyText.setText(R.string.v_card_company);

        // Character limits are 14 for name, 13 for phone and 30 for email and company. setFilters
        // replaces any filters the views had. The filters are set before the argument is parsed,
        // so text loaded from the card is cut to the same limits, because TextView applies filters
        // in setText too.
        etFirstName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        etEmail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        etCompany.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        // getArguments() must be non-null here. A missing or empty "vcard" string leaves the
        // placeholders and empty inputs in place. hasCard only decides whether the info block
        // animates.
        String vcardStr = getArguments().getString("vcard");

        boolean hasCard = getArguments().getBoolean("hasCard");

        if (!TextUtils.isEmpty(vcardStr)) {
            // Only the first card in the parsed text is used. Each field below is copied to both
            // the input and its preview only when it is present and non-empty. For email, phone
            // and company only the first value is taken.
            VCard vCard = Ezvcard.parse(vcardStr).first();
            if (vCard.getStructuredName() != null) {
                // Only the given-name part is read back, matching what buildVCard writes; family
                // name and other name parts are dropped.
                String name = vCard.getStructuredName().getGiven();
                if (!TextUtils.isEmpty(name)) {
                    etFirstName.setText(name);
                    cardNameText.setText(name);
                }
            }

            Organization org = vCard.getOrganization();
            if (org != null && org.getValues() != null && org.getValues().size() > 0 && !TextUtils.isEmpty(org.getValues().get(0))) {
                etCompany.setText(org.getValues().get(0));
                cardCompanyText.setText(org.getValues().get(0));
            }

            if (vCard.getEmails() != null && vCard.getEmails().size() > 0
                    && !TextUtils.isEmpty(vCard.getEmails().get(0).getValue())) {
                etEmail.setText(vCard.getEmails().get(0).getValue());
                cardEmailText.setText(vCard.getEmails().get(0).getValue());
            }

            if (vCard.getTelephoneNumbers() != null && vCard.getTelephoneNumbers().size() > 0
                    && !TextUtils.isEmpty(vCard.getTelephoneNumbers().get(0).getText())) {
                etPhone.setText(vCard.getTelephoneNumbers().get(0).getText());
                cardPhoneText.setText(vCard.getTelephoneNumbers().get(0).getText());
            }
        }

        root.findViewById(R.id.btn_build).setOnClickListener(this);

        // The animations start on the newly inflated views before they are returned.
        startAnimations(hasCard);

        return root;
    }

    // name and phone are required; focuses the first empty one
    private boolean checkRequiredFields() {
        // Name is checked first, so when both are empty the name field gets focus and the phone
        // field is left alone.
        if (etFirstName.getText().length() == 0) {
            etFirstName.requestFocus();
            return false;
        }
        if (etPhone.getText().length() == 0) {
            etPhone.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * When validation fails it only moves focus. Otherwise it writes the fields the user filled:
     * name and phone always, email and company only when they are non-empty.
     */
    private void buildVCard() {
        Logger.info(logTag, "\u6267\u884c buildVCard() ");
        VCard vCard = new VCard();
        if (!checkRequiredFields()) {
            return;
        }

        // The same given-name text goes into both the structured name and the formatted name, each
        // tagged with a CHARSET parameter. onCreateView reads back only the given name.
        StructuredName sn = new StructuredName();
        sn.setGiven(etFirstName.getText().toString());
        sn.addParameter("CHARSET", "utf-8");
        vCard.setStructuredName(sn);

        FormattedName fn = new FormattedName(etFirstName.getText().toString());
        fn.addParameter("CHARSET", "utf-8");

        vCard.setFormattedName(fn);

        vCard.addTelephoneNumber(etPhone.getText().toString());

        // add email
        if (etEmail.getText().length() > 0) {
            vCard.addEmail(etEmail.getText().toString());
        }
        // add org
        if (etCompany.getText().length() > 0) {
            String org = etCompany.getText().toString();
            Organization orgObj = new Organization();
            orgObj.addValue(org);
            orgObj.addParameter("CHARSET", "utf-8");
            vCard.setOrganization(orgObj);

        }
        // Writes vCard 4.0 with prodId(false), so no PRODID property is emitted. For example, name
        // "Ann" and phone "123" give a card that holds those values in N, FN and TEL properties.
        String vcValue = Ezvcard.write(vCard).version(VCardVersion.V4_0).prodId(false).go();
        Logger.debug(logTag, "vcard: \n" + vcValue);
        // The text is handed off through the event bus instead of being returned, so any receiver
        // of NewVCardEvent gets it.
        EventCenter.getInstance().post(new VCardActivity.NewVCardEvent(vcValue, false));
    }

    /**
     * Both blocks run for 400 ms and fade from 10% to full opacity. The info block drops in from
     * one own height above, and the editor rises from one own height below.
     */
    private void startAnimations(boolean hasCard) {
        if (!hasCard) {
            AnimationSet infoAnimation = new AnimationSet(true);
            infoAnimation.addAnimation(createSlideDownAnimation(400L));
            infoAnimation.addAnimation(createFadeAnimation(400L));
            rlInfo.startAnimation(infoAnimation);
        }

        AnimationSet editorAnimation = new AnimationSet(true);
        editorAnimation.addAnimation(createSlideUpAnimation(400L));
        editorAnimation.addAnimation(createFadeAnimation(400L));
        rlEditor.startAnimation(editorAnimation);
    }

    @Override
    public void onClick(View v) {
        // Other ids, such as the right title text, which gets no listener here, fall through with
        // no action.
        switch (v.getId()) {
            case R.id.btnLeft:
                getActivity().finish();
                break;
            case R.id.btn_build:
                buildVCard();
                break;
        }
    }

    /**
     * Each label shows its input's text, or its placeholder string when the input is empty, so
     * clearing a field brings the placeholder back.
     */
    private void refreshCardLabels() {
        cardNameText.setText(TextUtils.isEmpty(etFirstName.getText().toString())?getText(R.string.v_card_name):etFirstName.getText().toString());
        cardPhoneText.setText(TextUtils.isEmpty(etPhone.getText().toString())?getText(R.string.v_card_phone):etPhone.getText().toString());
        cardEmailText.setText(TextUtils.isEmpty(etEmail.getText().toString())?getText(R.string.v_card_email):etEmail.getText().toString());
        cardCompanyText.setText(TextUtils.isEmpty(etCompany.getText().toString())?getText(R.string.v_card_company):etCompany.getText().toString());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_ACTION_NONE is included, so keyboards that report no specific action still refresh
        // the preview.
        switch (actionId) {
            case EditorInfo.IME_ACTION_NONE:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE:
                refreshCardLabels();
                break;
            default:
                break;
        }
        // Returning false leaves the action unconsumed, so the keyboard's default handling, such
        // as moving to the next field, still happens.
        return false;
    }

    /**
     * Y offsets are fractions of the view's own height. Going from 1.0 to 0.0 means the view
     * starts one full height below its final spot, and the decelerate interpolator slows it as it
     * settles.
     */
    private TranslateAnimation createSlideUpAnimation(long duration) {
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(duration);
        mShowAction.setInterpolator(new DecelerateInterpolator());
        return mShowAction;
    }

    /**
     * Mirror of the slide-up, with a start offset of -1.0, one height above.
     */
    private TranslateAnimation createSlideDownAnimation(long duration) {
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(duration);
        mShowAction.setInterpolator(new DecelerateInterpolator());
        return mShowAction;
    }

    private AlphaAnimation createFadeAnimation(long duration) {
        // Starts at 0.1 alpha, so the view is faintly visible from the first frame.
        AlphaAnimation mHiddenAction = new AlphaAnimation(0.1f, 1.0f);
        mHiddenAction.setDuration(duration);
        return mHiddenAction;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        refreshCardLabels();
    }
}
