/*
 * Lists TemplateItem rows, each with a name, a shortened description, a select button and a
 * preview button. Select hands the template id and name back as the result of the hosting
 * TemplateDetailActivity, then calls terminate. When GlobalDefaults.templatePickerOpen is set, it
 * first asks for confirmation in a MessageDialog. Preview opens TemplatePreviewActivity for a
 * result, passing the templateId.
 */
package cn.obsaren.energon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.GlobalDefaults;
import cn.obsaren.energon.model.TemplateItem;
import cn.obsaren.energon.ui.projectmanage.TemplateDetailActivity;
import cn.obsaren.energon.ui.projectmanage.TemplatePreviewActivity;
import cn.obsaren.energon.view.MessageDialog;

import com.talvevo.lib.util.UiHelper;

import java.util.List;

public class TemplateItemAdapter extends BaseAdapter {

  private Context context;
  private LayoutInflater inflater;

  private List<TemplateItem> items;

  public TemplateItemAdapter(Context context, List<TemplateItem> items) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.items = items;
  }

  @Override public int getCount() {
    return items.size();
  }

  @Override public Object getItem(int i) {
    return getTemplateItem(i);
  }

  public TemplateItem getTemplateItem(int i) {
    return items.get(i);
  }

  @Override public long getItemId(int i) {
    return i;
  }

  @Override public View getView(int i, View view, ViewGroup viewGroup) {
    if (view == null) {
      // No holder is kept, so the five child lookups are repeated on every bind.
      view = inflater.inflate(R.layout.item_template_detail, viewGroup, false);
    }
    TextView templateName = (TextView) view.findViewById(R.id.tv_template_name);
    TextView descTv = (TextView) view.findViewById(R.id.tv_template_desc);

    TextView select = (TextView) view.findViewById(R.id.tv_select);
    TextView preview = (TextView) view.findViewById(R.id.tv_preview);
    TextView useNum = (TextView) view.findViewById(R.id.tv_use_count);
    final TemplateItem templateItem = getTemplateItem(i);
    templateName.setText(templateItem.getTemplateName());
    String desc = templateItem.getDescription();
    // Descriptions longer than 15 characters keep their first 15 and gain an ellipsis, so a
    // 20-character text shows 15 characters plus "……". A null description is passed through
    // unchanged.
    desc = desc != null && desc.length() > 15 ? desc.substring(0, 15) + "……" : desc;
    descTv.setText(desc);

    // Listeners are replaced on each bind and capture the final templateItem, so a recycled row
    // acts on the item it currently shows.
    select.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // ask for confirmation before replacing an already chosen template
        if (GlobalDefaults.templatePickerOpen) {
          final MessageDialog dialog =
              new MessageDialog(context, "提示", "确定替换模版？");
          // The right button only closes the dialog; the left button confirms and selects the
          // template.
          dialog.setRightClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              dialog.dismiss();
            }
          });
          dialog.setLeftClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              selectTemplate(templateItem);
              dialog.dismiss();
            }
          });
          dialog.show();
        } else {
          selectTemplate(templateItem);
        }
      }
    });

    preview.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("templateId", templateItem.getTemplateId());
        // Only the templateId is passed, with 11 as the request code.
        UiHelper.startActivityForResultWithBundle(context, TemplatePreviewActivity.class, bundle,
            11);
      }
    });

    return view;
  }

  /**
   * The result intent carries the templateId and templateName extras. The context must be a
   * TemplateDetailActivity, and the result is set before terminate is called.
   */
  private void selectTemplate(TemplateItem item) {

    Intent intent = new Intent();
    intent.putExtra("templateId",item.getTemplateId());
    intent.putExtra("templateName",item.getTemplateName());
    ((TemplateDetailActivity) context).setResult(Activity.RESULT_OK, intent);
    ((TemplateDetailActivity) context).terminate(null);
  }
}
