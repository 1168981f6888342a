/*
 * Builds a two-page emoji picker in a ViewPager and feeds the chosen emoji into a TextView. show
 * calls setupPages, which makes the names "ee_1" to "ee_N", splits them across two grid pages,
 * adds a delete key to each page, and installs the pager adapter. Clicking an emoji reads the
 * SmileUtils static field of that name by reflection and appends its converted text. Clicking the
 * delete key removes either one emoji token or one character before the cursor. expressionNames
 * must be filled before createPage runs, because each page takes a slice of it.
 */
package cn.obsaren.energon.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.widget.easemobichat.adapter.EmojiGridAdapter;
import cn.obsaren.energon.widget.easemobichat.adapter.ExpressionPagerAdapter;
import cn.obsaren.energon.widget.easemobichat.utils.SmileUtils;
import cn.obsaren.energon.widget.easemobichat.widget.ExpandGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ExpressionPanel {
    private Context context;
    private TextView inputView;
    private ViewPager viewPager;
    
    private List<String> expressionNames;
    
    public ExpressionPanel(Context context, TextView inputView, ViewPager viewPager) {
        super();
        this.context = context;
        this.inputView = inputView;
        this.viewPager = viewPager;
    }
    
    public void show() {
        // With 35 names, page 1 gets ee_1 to ee_20 and page 2 gets ee_21 to ee_35, each plus the
        // delete key, giving 21 and 16 cells.
        setupPages(35);
    }
    
    /**
     * A size below 20 makes subList(0, 20) throw IndexOutOfBoundsException when page 1 is built.
     */
    public void setupPages(int expressionSize) {
        expressionNames = createExpressionNames(expressionSize);
        
        List<View> views = new ArrayList<>();
        View view1 = createPage(1);
        View view2 = createPage(2);
        views.add(view1);
        views.add(view2);
        viewPager.setAdapter(new ExpressionPagerAdapter(views));
    }
    
    public List<String> createExpressionNames(int expressionSize) {
        List<String> expressions = new ArrayList<>();
        
        for (int i = 1; i <= expressionSize; i++) {
            expressions.add("ee_" + i);
        }
        
        return expressions;
    }
    
    private View createPage(int page) {
        
        View gv = View.inflate(context, R.layout.expression_gridview, null);
        ExpandGridView gridview = (ExpandGridView) gv.findViewById(R.id.gridview);
        
        List<String> list = new ArrayList<>();
        
        if (page == 1) {
            // Indexes 0 to 19 hold ee_1 to ee_20, and the end index 20 is exclusive.
            list.addAll(expressionNames.subList(0, 20));
        } else if (page == 2) {
            list.addAll(expressionNames.subList(20, expressionNames.size()));
        }
        
        // The delete key is always the last cell on each page.
        list.add("delete_expression");
        
        final EmojiGridAdapter adapter = new EmojiGridAdapter(context, 1, list);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                String filename = adapter.getItem(position);
                
                try {
                    
                    // The != check compares object references, so it relies on getItem returning
                    // the same interned literal that was added to the list.
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmiliUtils这个类
                        Class<?> clz = Class.forName("cn.obsaren.energon.widget.easemobichat.utils.SmileUtils");
                        // getField needs a public field named exactly like the item, such as
                        // "ee_5", and its value, read statically with null, is the token passed to
                        // getSmiledText. A missing field is swallowed by the empty catch, so the
                        // click does nothing.
                        Field field = clz.getField(filename);
                        inputView.append(SmileUtils.getSmiledText(context, (String) field.get(null)));
                    } else { // 删除文字或者表情
                    
                        if (!TextUtils.isEmpty(inputView.getText())) {
                            
                            int selectionStart = inputView.getSelectionStart();// 获取光标的位置
                            // A cursor at 0, or no selection (-1), deletes nothing.
                            if (selectionStart > 0) {
                                String body = inputView.getText().toString().substring(0, selectionStart);
                                // For example, with text "hi[x]" and the cursor at 5, the last "["
                                // is at 2. If "[x]" is a SmileUtils key, characters 2 to 5 are
                                // deleted; otherwise only the "]" is.
                                int i = body.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = body.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        inputView.getEditableText().delete(i, selectionStart);
                                    else
                                        inputView.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    inputView.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                        
                    }
                    
                } catch (Exception e) {}
                
            }
        });
        
        return gv;
    }
    
}
