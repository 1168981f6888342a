/*
 * Shows one NPL record: initView reads the "NplId" extra and, when it is not blank, loadDetail
 * fetches the record through NplRepository. On a successful response showDetail fills the text
 * views, mapping numeric codes to labels and amounts to ten-thousand units, and stores the
 * record's Owner as the tag of the group chat button. The button's click handler reads that tag,
 * looks up the contact, and opens ChatActivity only for a contact that exists and is active. The
 * request's subscription is kept so onDestroy can cancel it.
 */
package cn.obsaren.npl.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.core.BaseActivity;
import cn.obsaren.core.api.ResponseData;
import cn.obsaren.core.rx.RxSchedulers;
import cn.obsaren.core.rx.RxSubscriber;
import cn.obsaren.core.util.ToastUtil;
import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.npl.api.NplRepository;
import cn.obsaren.npl.bean.NplBean;
import cn.obsaren.npl.bean.NplDetailEntity;
import cn.obsaren.npl.format.NplTextFormat;

import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

import rx.Subscription;

public class NplDetailActivity extends BaseActivity {

    RelativeLayout groupChatLayout;
    String nplId;
    /**
     * Stays null when no id was passed, since loadDetail is then never called.
     */
    private Subscription subscription;

    TextView regionView;
    TextView loanTypeView;
    TextView legalStateView;
    TextView capitalView;
    TextView feeView;
    TextView nplCodeView;
    TextView releaseTimeView;
    TextView guarantorNameView;
    TextView pawnDescView;
    TextView debtorStateView;
    TextView guarantorStateView;
    TextView bankView;

    @Override
    public int getLayoutId() {
        return R.layout.md_activity_npl_detail;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing a request still in flight keeps its callback from writing into the views
        // of a destroyed activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }


        super.onDestroy();
    }

    @Override
    protected void initView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("资产详情");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, com.talvevo.lib.R.color.golden));


        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        regionView = (TextView) findViewById(R.id.tvRegion);
        loanTypeView = (TextView) findViewById(R.id.tvLoanType);
        legalStateView = (TextView) findViewById(R.id.tvLegalState);
        capitalView = (TextView) findViewById(R.id.tvCapital);
        feeView = (TextView) findViewById(R.id.tvFee);
        nplCodeView = (TextView) findViewById(R.id.tvNplCode);
        releaseTimeView = (TextView) findViewById(R.id.tvReleaseTime);
        guarantorNameView = (TextView) findViewById(R.id.tvGuarantorName);
        pawnDescView = (TextView) findViewById(R.id.tvPawnDesc);
        debtorStateView = (TextView) findViewById(R.id.tvDebtorState);
        guarantorStateView = (TextView) findViewById(R.id.tvGuarantorState);
        bankView = (TextView) findViewById(R.id.tvBank);

        groupChatLayout = (RelativeLayout) findViewById(R.id.btnGroupChat);
        // Until a detail response arrives the button has no tag, so a click shows the "refused"
        // toast instead of opening a chat.
        groupChatLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String ownerId = "";

                if (v.getTag() != null) {
                    ownerId = v.getTag().toString();
                }

                if (!StringUtils.isBlank(ownerId)) {
                    // A blank owner or an owner with no matching contact both end in the same
                    // toast and stop here.
                    Contact contact = MyApplication.getInstance().findContact(ownerId);
                    if (contact == null) {
                        ToastUtil.getInstance().showToast(NplDetailActivity.this, "负责人已拒绝");
                        return;
                    }

                    // An inactive contact gets its own toast from checkContactActive, and no chat
                    // is opened.
                    if (checkContactActive(contact)) {

                        Bundle bundle = new Bundle();
                        // The chat gets the contact's VoIP account as groupId, the contact object
                        // as chatter, its user id and chatType 1.
                        bundle.putString("groupId", contact.getVoipAccount());
                        bundle.putSerializable("chatter", contact);
                        bundle.putString("userId", contact.getUser_id());
                        bundle.putInt("chatType", 1);
                        UiHelper.startActivityWithBundle(NplDetailActivity.this, ChatActivity.class, bundle);
                    }
                } else {
                    ToastUtil.getInstance().showToast(NplDetailActivity.this, "负责人已拒绝");
                    return;
                }


            }
        });

        nplId = getIntent().getStringExtra("NplId");

        // A blank id skips the request, so the views keep their layout values.
        if (!StringUtils.isBlank(nplId)) {
            loadDetail();
        }

    }

    /**
     * Only a status of exactly "0" counts as inactive; a null status or any other value lets the
     * chat open.
     */
    private boolean checkContactActive(Contact contact) {
        if (contact.getUser_status() != null && contact.getUser_status().equals("0")) { //判断用户是否已经离职
            UiHelper.showToast(NplDetailActivity.this, contact.getUser_name() + "已离职," + "不可对话或会议");
            return false;
        }

        return true;
    }

    void loadDetail() {
        subscription = NplRepository.getInstance().getNplDetail(nplId)
                .compose(RxSchedulers.<ResponseData<NplDetailEntity>>normalSchedulers())
                .subscribe(new RxSubscriber<ResponseData<NplDetailEntity>>(this, true) {
                    @Override
                    protected void _onNext(ResponseData<NplDetailEntity> data, int xCode) {

                        handleData(data, xCode);
                    }

                    // Failed responses or ones without Data leave the views as they were; _onError
                    // below is empty, so errors leave them unchanged too.
                    protected void handleData(ResponseData<NplDetailEntity> data, int xCode) {
                        if (data.IsSuccess && data.Data != null) {
                            showDetail(data.Data.NplRecord);
                        }
                    }

                    @Override
                    protected void _onError(String error) {

                    }
                });
    }

    void showDetail(NplBean nplRecord) {


        // Only the first debtor's run state is shown; an empty or null list leaves the view
        // untouched.
        if (nplRecord.Debtor != null && nplRecord.Debtor.size() > 0) {
            NplBean.CompanyBean companyBean = nplRecord.Debtor.get(0);
            debtorStateView.setText(runStateText(companyBean.RunState));
        }

        // Likewise only the first guarantor supplies the name and run state.
        if (nplRecord.Guarantor != null && nplRecord.Guarantor.size() > 0) {
            NplBean.CompanyBean companyBean = nplRecord.Guarantor.get(0);
            guarantorNameView.setText(companyBean.Name);
            guarantorStateView.setText(runStateText(companyBean.RunState));
        }



        regionView.setText(nplRecord.Region);
        capitalView.setText(NplTextFormat.formatTenThousands(nplRecord.Capital));
        // The fee shows as a range, e.g. FeeFloor 50,000 and FeeTop 120,000 give "5.0-12.0".
        feeView.setText(NplTextFormat.formatTenThousands(nplRecord.FeeFloor) + "-" + NplTextFormat.formatTenThousands(nplRecord.FeeTop));
        nplCodeView.setText(nplRecord.NplCode);

        // A time in the form yyyy-MM-ddTHH:mm:ss has its T replaced by a space and is cut to 16
        // characters, leaving yyyy-MM-dd HH:mm; a blank time shows as empty.
        releaseTimeView.setText(StringUtils.isBlank(nplRecord.ReleaseTime)?"":nplRecord.ReleaseTime.replace("T"," ").substring(0,16));
        pawnDescView.setText(nplRecord.PawnDesc);
        bankView.setText(nplRecord.Bank);


        // Codes 1 and 2 get their own labels; any other value, including 0 and -1, keeps this
        // default.
        String legalStateText = "未诉";
        switch (nplRecord.LegalState) {
            case 1:
                legalStateText = "诉讼";
                break;
            case 2:
                legalStateText = "执行";
                break;
        }
        legalStateView.setText(legalStateText);

        // Loan types 1 to 3 map to mortgage, credit and guarantee; any other code shows "无".
        String loanTypeText = "无";

        switch (nplRecord.LoanType) {
            case 1:
                loanTypeText = "抵押";
                break;
            case 2:
                loanTypeText = "信用";
                break;
            case 3:
                loanTypeText = "保证";
                break;
        }

        loanTypeView.setText(loanTypeText);

        // The click handler on this button reads the owner id back from this tag.
        groupChatLayout.setTag(nplRecord.Owner);

    }


    /**
     * Codes 1 and 2 map to operating and stopped; every other value, including 0, gives "无".
     */
    private String runStateText(int runState) {
        String runStateText = "无";
        switch (runState) {
            case 1:
                runStateText = "运营";
                break;
            case 2:
                runStateText = "停止";
                break;
        }

        return runStateText;
    }
}
