/*
 * Builds a registration invitation from the signed-in user's name and a stored company name. It
 * shows the invitation's share URL as a 400 by 400 QR code and lets the user send the same
 * invitation through the share launcher. The entity is created once in initData and then reused by
 * afterViewInit and the share button, so the scanned code and the shared link carry the same URL.
 */
package cn.obsaren.energon.ui.user;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.helper.QrCodeGenerator;
import cn.obsaren.energon.helper.ShareEntities;
import cn.obsaren.energon.helper.ShareLauncher;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.ShareEntity;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.lidroid.xutils.view.annotation.ViewInject;

public class RegisterInviteActivity extends BaseActivity implements View.OnClickListener
{
    @ViewInject(R.id.head_right_btn)
    ImageView headRightBtn;
    @ViewInject(R.id.head_left_btn)
    ImageView headLeftBtn;
    @ViewInject(R.id.head_title)
    TextView headTitle;

    @ViewInject(R.id.QR_img)
    ImageView qrImg;
    @ViewInject(R.id.btn_share)
    Button btnShare;

    private ShareEntity shareEntity;

    /**
     * Returns true; this screen sends no request of its own and draws the QR code locally from the
     * stored entity.
     */
    @Override
    protected boolean isNotCheckNetwork()
    {
        return true;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_register_invite;
    }

    @Override
    protected void initData()
    {
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        // When no user is logged in, the name passed is null; the company name falls back to an
        // empty string if the preference was never saved.
        shareEntity = ShareEntities.buildInviteEntity(userInfo != null ? userInfo.getUserName() : null,
                (String) PrefsUtil2.getValue(RegisterInviteActivity.this, "companyName", ""));
    }

    @Override
    protected void initView()
    {
        headTitle.setText(R.string.register_invite);
        headRightBtn.setVisibility(View.GONE);

        headLeftBtn.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit()
    {
        // Requires shareEntity, which initData builds, and encodes its URL into a square 400 by
        // 400 pixel bitmap.
        Bitmap bitmap = QrCodeGenerator.createQrCode(shareEntity.getShareUrl(), 400, 400);
        qrImg.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.head_left_btn:
                terminate(headLeftBtn);
                break;
            case R.id.btn_share:
                // Shares the same entity whose URL is shown in the QR image above.
                ShareLauncher.shareEntity(this, shareEntity);
                break;
            default:
                break;
        }
    }
}
