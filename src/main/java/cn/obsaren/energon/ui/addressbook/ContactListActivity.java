/*
 * Shows a list of contacts passed in through the launching Intent and handles taps in one of two
 * modes. initData reads the title, contact list and mode flag from the extras. initView sets up
 * the header and tap handling. afterViewInit builds the adapter from the list, so the adapter
 * exists only after that step has run. In normal mode a tap opens a profile screen; in transfer
 * mode it returns the chosen user's ID to the caller and closes.
 */
package cn.obsaren.energon.ui.addressbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ContactAdapter2;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.user.MySelfActivity;

import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ContactListActivity extends SwipBaseActivity{
    @ViewInject(R.id.head_title)
    TextView headTitle;
    @ViewInject(R.id.head_left_btn)
    ImageView headLeftBtn;
    @ViewInject(R.id.head_right_btn)
    ImageView headRightBtn;
    @ViewInject(R.id.listview)
    ListView listView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_list;
    }

    private List<Contact> contacts;
    /**
     * When true, tapping a contact returns its user ID as this activity's result instead of
     * opening a profile; it is false when the extra is absent.
     */
    private boolean isTransferChatGroupCreator;
    ContactAdapter2 adapter;
    private String title;
    @Override
    protected void initData() {

        title = getIntent().getStringExtra("title");
        contacts = (List<Contact>) getIntent().getSerializableExtra("contactList");
        isTransferChatGroupCreator=getIntent().getBooleanExtra("isTransferChatGroupCreator",false);
    }

    @Override
    protected void initView() {
        // A null or blank title extra falls back to the fixed default header text.
        if (!StringUtils.isBlank(title)) {
            headTitle.setText(title);
        } else {
            headTitle.setText("工作伙伴");
        }
        headRightBtn.setVisibility(View.GONE);
        headLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                terminate(headLeftBtn);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter may yield null for a position, and such taps do nothing.
                Contact contact = adapter.getContact(position);
                if(contact != null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("contact",contact);
                    if(!isTransferChatGroupCreator){
                        // Both IDs are lowercased before comparing, so "ABC" and "abc" count as
                        // the same user, and the current user's own info is attached for the
                        // self-profile screen.
                        if (MyApplication.getInstance().getUserInfo().getUserID().toLowerCase().equals(contact.getUser_id().toLowerCase())){  //查看自己
                            bundle.putSerializable("userInfo",MyApplication.getInstance().getUserInfo());
                            UiHelper.startActivityWithBundle(ContactListActivity.this, MySelfActivity.class, bundle);
                        }else {
                            UiHelper.startActivityWithBundle(ContactListActivity.this, DetailContactActivity.class, bundle);
                        }
                    }else{  //转交群主给别人
                        Intent intent = new Intent();
                        intent.putExtra("contactId", contact.getUser_id());
                        // The caller receives RESULT_OK with the tapped contact's ID under
                        // "contactId".
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        adapter = new ContactAdapter2(this, contacts);
        listView.setAdapter(adapter);
    }
}
