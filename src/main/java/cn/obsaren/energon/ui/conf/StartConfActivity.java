/*
 * Lets the user pick conference participants from a contact list passed in the intent. initData
 * puts the signed-in user's contact first and a blank Contact last, then hands the list to
 * ConferenceMemberAdapter, which tracks the selected positions. onClick checks that between two
 * and eight positions are selected and packs those contacts into a bundle under the contacts key.
 * onActivityResult for request 0 inserts the returned contacts before the blank entry and adds
 * their positions to the selection.
 */
package cn.obsaren.energon.ui.conf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ConferenceMemberAdapter;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择与会人员并发起会议的界面
 */
public class StartConfActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.head_left_btn)
    private ImageView headLeftBtn;

    @ViewInject(R.id.start_conf_btn)
    private Button startConfBtn;

    @ViewInject(R.id.start_conf_gridview)
    private GridView confGridView;

    /**
     * Contacts shown in the grid, always ending in a blank Contact; onActivityResult relies on
     * that entry being last when it removes and re-adds it.
     */
    private List<Contact> contacts;

    private ConferenceMemberAdapter adapter;

    /**
     * Rebuilt on each start press that passes the two-to-eight check, from the adapter's selected
     * positions.
     */
    private ArrayList<Contact> selectedContacts;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_conf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        super.initData();
        // The extra is read back as Serializable, hence the cast. A contact whose user name
        // matches the signed-in user moves to index 0 and the others keep their order, so [A, me,
        // B] becomes [me, A, B].
        ArrayList<Contact>  temp =  (ArrayList<Contact>) getIntent().getSerializableExtra("contacts");
        contacts = new ArrayList<>();
        String username = MyApplication.getInstance().getUserInfo().getUserName();
        for (Contact contact : temp) {
            if (contact.getUser_name().equals(username)) {
                contacts.add(0, contact);
            } else {
                contacts.add(contact);
            }
        }
        // A blank Contact is appended as the final grid entry.
        contacts.add(new Contact());

        adapter = new ConferenceMemberAdapter(this, contacts);
    }

    @Override
    protected void initView() {
        super.initView();

        headLeftBtn.setOnClickListener(this);
        startConfBtn.setOnClickListener(this);
        confGridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;

            case R.id.start_conf_btn:
                // Selected positions index into contacts, so the count is the number of chosen
                // entries; zero or one is rejected with a toast.
                if(adapter.getSelectedPositions().size()<2){
                    UiHelper.showShortToast(this, "请选择与会人员");
                }else {
                    Bundle bundle = new Bundle();
                    selectedContacts = new ArrayList<Contact>();
                    List<Integer> selectedPositions = adapter.getSelectedPositions();
                    // More than eight is rejected. For two to eight, the chosen contacts are
                    // copied in the order of the selection list and stored under the same contacts
                    // key used for the incoming extra.
                    if (selectedPositions.size() > 8) {
                        UiHelper.showShortToast(this, "会议最多允许8人");
                    } else {
                        for (Integer position : selectedPositions) {
                            selectedContacts.add(contacts.get(position));
                        }
                        bundle.putSerializable("contacts", selectedContacts);
                    }
                }
                break;


            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 0:
                    Bundle bundle = data.getExtras();
                    if(bundle.containsKey("contacts")){
                        List<Contact> newContacts = (List<Contact>) bundle.getSerializable("contacts");
                        // The blank entry is taken off, the new contacts appended and the blank
                        // re-added. With three contacts plus blank and two new ones, the size goes
                        // 4, 3, 5, 6, and the loop marks positions 3 and 4 as selected, the two
                        // new contacts.
                        contacts.remove(contacts.size() - 1);
                        contacts.addAll(newContacts);
                        contacts.add(new Contact());
                        for (int i = contacts.size() - newContacts.size() - 1; i < contacts.size() - 1; i++) {
                            adapter.getSelectedPositions().add(i);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
