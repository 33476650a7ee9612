/*
 * Shows the account's phone, WeChat and QQ binding rows and starts binding from them. onCreate
 * injects the three row views, fills each row's icon and label, and keeps each row's value text
 * view. onResume reloads the account from AccountManager and redraws every row. Each row's shared
 * status_bind button is tagged with its own row view, and onClick compares that tag to tell the
 * rows apart. The phone row opens PhoneBindingActivity, while WeChat and QQ call their auth
 * helper's authorize with this activity and 1.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.auth.QqAuthHelper;
import com.yf.smart.weloopx.module.base.auth.WeChatAuthHelper;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.core.model.AccountManager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AccountBindingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.phone_bind)
    View phoneBindView ;

    @ViewInject(R.id.we_chat_bind)
    View weChatBindView ;

    @ViewInject(R.id.qq_bind)
    View qqBindView ;

    private AccountManager accountManager;
    private UserAccountEntity userAccount;

    private TextView phoneValueView ;
    private TextView weChatValueView ;
    private TextView qqValueView ;
    private String logTag = "AccountBindingActivity" ;

    public static String bindSource;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log(logTag, " onCreate");
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_account_binding);
        // Injection must come before initViews, which reads views from the injected
        // row fields.
        x.view().inject(this);

        accountManager = AccountManager.getInstance();

        initLoadingDialog(getString(R.string.downloading)) ;

        // The account loaded here is loaded again in onResume; initViews only sets up
        // the static row content and the value views.
        loadAccount();
        initViews();
    }


    /**
     * Keeps the account in a field because the refresh methods read it rather than taking it as an
     * argument.
     */
    private void loadAccount() {
        userAccount = accountManager.getUserAccount();
    }

    /**
     * Fills only the parts of each row that never change. The value view of each row is kept so
     * refreshes don't have to look it up again.
     */
    private void initViews() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.account_bind);

        AlphaImageView btnLeft = findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        ImageView iconImageView = phoneBindView.findViewById(R.id.icon) ;
        iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.phone_bind));

        TextView nameView = phoneBindView.findViewById(R.id.name);
        nameView.setText(R.string.phone_num);

        phoneValueView = phoneBindView.findViewById(R.id.value) ;



        iconImageView = weChatBindView.findViewById(R.id.icon) ;
        iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.we_chat));
        nameView = weChatBindView.findViewById(R.id.name);
        nameView.setText(R.string.we_chat);


        weChatValueView = weChatBindView.findViewById(R.id.value) ;

        iconImageView = qqBindView.findViewById(R.id.icon) ;
        iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.qq_bind));
        nameView = qqBindView.findViewById(R.id.name);
        nameView.setText(R.string.qq);


        qqValueView= qqBindView.findViewById(R.id.value) ;

    }

    @Override
    public void onClick(View v) {
        // All three rows use the same status_bind id, so that case checks the tag set in
        // bindStatusClick to find the row.
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;

            case R.id.status_bind:
                // The tag holds the row view itself, so a reference comparison with the injected
                // field is enough.
                if(v.getTag() == phoneBindView){
                    Intent bindPhoneIntent = new Intent(AccountBindingActivity.this
                    ,PhoneBindingActivity.class);
                    startActivity(bindPhoneIntent);

                }else if(v.getTag() == weChatBindView) {

                    WeChatAuthHelper.getInstance().authorize(this,1);

                }else if(v.getTag() == qqBindView){

                    QqAuthHelper.getInstance().authorize(this,1);
                }


                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here, not only in onCreate, lets the rows show a binding finished in
        // PhoneBindingActivity or an auth flow once this screen is back in front.
        refreshBindingStatus();
    }

    /**
     * The account is read again before redrawing, so the rows use its current mobile number, bind
     * flags and nicknames.
     */
    private void refreshBindingStatus() {
        userAccount = accountManager.getUserAccount();
        refreshAllBindings() ;
    }


    private void refreshAllBindings() {

        refreshPhoneBinding();
        refreshWeChatBinding() ;
        refreshQqBinding() ;

    }

    /**
     * An empty number, or one that isMobileValid rejects, counts as unbound. A bound number still
     * shows the button, relabelled "change phone" after showBoundState hid it, so a bound phone
     * can be changed.
     */
    private void refreshPhoneBinding(){


        if(TextUtils.isEmpty(userAccount.getMobile()) || (! accountManager.isMobileValid(userAccount.getMobile()))){
            showUnboundState(phoneBindView);

        }else{
            showBoundState(phoneBindView);
            TextView bindPhoneView = phoneBindView.findViewById(R.id.status_bind);
            bindPhoneView .setText(getString(R.string.change_phone));
            bindPhoneView.setVisibility(View.VISIBLE) ;

            // mask the middle digits of the phone number
            String phoneNum = new StringBuilder(userAccount.getMobile()).replace(3,7,"****").toString() ;
            phoneValueView.setText(phoneNum);
            phoneValueView.setVisibility(View.VISIBLE) ;
        }

        // Runs in both branches so the button always reacts, whether it offers binding or a change
        // of number.
        bindStatusClick(phoneBindView);
    }



    private void refreshWeChatBinding(){

        // Only the value 1 means bound. Any other value shows the bind button.
        if(userAccount.getBindToWeChat() == 1) {
            showBoundState(weChatBindView);

        }else{
            showUnboundState(weChatBindView);
        }


        String weChatId = userAccount.getWxNickName() ;
        // The nickname is shown whenever it is non-null, whatever the bind flag says. A null
        // nickname hides the value view.
        if(weChatId != null){
            weChatValueView.setText(weChatId) ;
            weChatValueView.setVisibility(View.VISIBLE);
        }else{
            weChatValueView.setVisibility(View.GONE);
        }


        bindStatusClick(weChatBindView);
    }


    private void refreshQqBinding(){
        // Same rule as WeChat: only 1 means bound, and the nickname is shown separately whenever
        // it is non-null.
        if(userAccount.getBindToQQ() == 1) {
            showBoundState(qqBindView);

        }else{
            showUnboundState(qqBindView);
        }

        String qqId = userAccount.getQqNickName() ;
        if(qqId != null){
            qqValueView.setText(qqId) ;
            qqValueView.setVisibility(View.VISIBLE);
        }else{
            qqValueView.setVisibility(View.GONE);

        }


        bindStatusClick(qqBindView);
    }

    /**
     * Called on every refresh. Setting the listener and tag again just overwrites the earlier
     * ones.
     */
    private void bindStatusClick(View bindingLayoutView){

        bindingLayoutView.findViewById(R.id.status_bind).setOnClickListener(this);
        bindingLayoutView.findViewById(R.id.status_bind).setTag(bindingLayoutView);


    }

    /**
     * A bound row swaps the bind button for the current_login_type view. showUnboundState does the
     * reverse.
     */
    private void showBoundState(View bindingLayout){
        bindingLayout.findViewById(R.id.status_bind).setVisibility(View.GONE);
        bindingLayout.findViewById(R.id.current_login_type).setVisibility(View.VISIBLE);
    }

    private void showUnboundState(View bindingLayout){
        bindingLayout.findViewById(R.id.status_bind).setVisibility(View.VISIBLE);
        bindingLayout.findViewById(R.id.current_login_type).setVisibility(View.GONE);    }


}
