/*
 * Shows CRM contacts as rows with name, company, position and call and email buttons, plus section
 * headers built from a parallel list of letters. The list view calls getView for rows and
 * getSectionView/getSectionId for headers. Both header methods index sectionLetters with the same
 * position as the rows. The two-argument constructor leaves sectionLetters null, so only the
 * four-argument form supports the header methods. Compact mode shows the company and hides the
 * decision-role and tendency labels.
 */
package cn.obsaren.energon.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.crm.CrmContact;
import cn.obsaren.energon.model.crm.CrmContactRecord;

import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.addressbook.SectionHeaderAdapter;

import java.util.List;

/**
 * 联系人列表Adapter
 */
public class ContactListAdapter extends BaseAdapter implements SectionHeaderAdapter {

    private List<CrmContactRecord> contacts;
    private LayoutInflater inflater;
    private Context context;
    private List<String> sectionLetters;
    private int selectedPosition = -1;


    //显示模式
    private boolean compactMode = false;

    /**
     * Leaves compactMode false and sectionLetters null.
     */
    public ContactListAdapter(Context context, List<CrmContactRecord> contacts) {

        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.context = context;
    }

    /**
     * sectionLetters is expected to hold one non-empty letter string per contact, in row order,
     * for the header methods to line up with rows.
     */
    public ContactListAdapter(Context context, List<CrmContactRecord> contacts,
                              boolean compactMode, List<String> sectionLetters) {
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.context = context;
        this.compactMode = compactMode;
        this.sectionLetters = sectionLetters;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position, not the contact.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        if (arg1 == null) {
            arg1 = inflater.inflate(R.layout.item_customer_contact, arg2, false);
        }
        TextView textName = (TextView) ViewHolders.findView(arg1, R.id.contact_name);
        TextView textCompany = (TextView) ViewHolders.findView(arg1, R.id.contact_company);
        TextView textJob = (TextView) ViewHolders.findView(arg1, R.id.contact_job);
        ImageView imagePhone = (ImageView) ViewHolders.findView(arg1, R.id.contact_call);
        ImageView imageEmail = (ImageView) ViewHolders.findView(arg1, R.id.contact_email);

        TextView textDecisionRole = (TextView) ViewHolders.findView(arg1, R.id.tv_decisionRole);
        TextView textTendency= (TextView) ViewHolders.findView(arg1, R.id.tv_tendency);



        // Only compact mode changes visibility here; otherwise the visibility set in the layout
        // file is used.
        if (compactMode) {
            textCompany.setVisibility(View.VISIBLE);
            textDecisionRole.setVisibility(View.GONE);
            textTendency.setVisibility(View.GONE);
        }

        final CrmContact contact = contacts.get(arg0);

        textDecisionRole.setText(contact.getDecisionRoleName());
        textTendency.setText(contact.getTendencyName());

        textName.setText(contact.getName());
        textCompany.setText(contact.getCustomerName());
        textJob.setText(contact.getPosition());
        imagePhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The context must be an Activity, or this cast throws when the call button is
                // pressed.
                UiHelper.dialPhone((Activity)context, contact.getPhone());
            }
        });

        imageEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The contact is captured as final, so each button acts on the record this row was
                // bound for when clicked.
                UiHelper.sendEmail(context, contact.getEmail());
            }
        });
        return arg1;
    }

    @Override
    public View getSectionView(int position, View convertView, ViewGroup parent) {
        // Header views are plain TextViews made in code; the padding is 5dp vertically and twice
        // that horizontally. At a density of 2.0, seg is 10px, giving 20px on the left and right.
        if (convertView == null) {
            TextView section = new TextView(context);
            convertView = section;
            section.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            section.setBackgroundResource(R.color.bg_gray);
            int seg = DensityUtil2.dpToPx(context, 5.0F);
            section.setPadding(seg << 1, seg, seg << 1, seg);
            section.setTextColor(context.getResources().getColor(R.color.section_txt_color));
        }
        TextView section = (TextView) convertView;

        // Positions past the end of the letter list keep whatever text the recycled header already
        // had.
        if (position < sectionLetters.size()) {
            String ts = sectionLetters.get(position);
            section.setText(ts);
        }

        return convertView;
    }

    @Override
    public long getSectionId(int position) {
        // The header id is the first character's code, so consecutive rows with the same leading
        // letter share one header. For "B" the id is 66; positions past the list return -1. An
        // empty string throws at charAt(0).
        if (position >= sectionLetters.size()) {
            return -1;
        }

        String l = sectionLetters.get(position);
        char firstChar = l.charAt(0);

        return firstChar;
    }

    public List<String> getSectionLetters() {
        return sectionLetters;
    }
}
