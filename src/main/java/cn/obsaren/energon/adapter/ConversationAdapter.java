/*
 * Binds a list of IMConversation records to chat-list rows, keeping each row's child views in a
 * private holder stored in the row's tag so recycled rows skip the lookups. For each row, getView
 * builds a one-line preview. A saved draft from EnergonDao takes precedence over the last-message
 * summary of the matching EMChatManager conversation, and the unread badge appears only when there
 * is no draft. Group type selects the badge icon and the avatar source. setConversations swaps the
 * backing list and redraws.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.ui.chat.model.IMConversation;
import cn.obsaren.energon.widget.chat.CCPTextView;
import cn.obsaren.energon.widget.easemobichat.utils.ChatMessageUtil;
import cn.obsaren.energon.widget.easemobichat.utils.SmileUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  private List<IMConversation> conversations;
  public Context context;

  /**
   * The inflater is created only for a non-null context, and getView relies on it whenever the
   * list view passes no recycled row.
   */
  public ConversationAdapter(Context context, List<IMConversation> data) {
    if (context != null)
      inflater = LayoutInflater.from(context);
    this.context = context;
    this.conversations = data;
  }

  /**
   * Stores the given list reference itself and calls notifyDataSetChanged, so the list view asks
   * again for the count and rows.
   */
  public void setConversations(List<IMConversation> con) {
    conversations = con;
    notifyDataSetChanged();
  }

  public List<IMConversation> getConversations() {
    return conversations;
  }

  /**
   * Dereferences the list directly, so the list must be non-null before the adapter is attached.
   */
  @Override public int getCount() {
    return conversations.size();
  }

  /**
   * Returns the boxed position rather than the IMConversation; callers read the record through
   * getConversations().
   */
  @Override public Object getItem(int position) {
    return position;
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ConversationViewHolder holder;
    String name;
    String content;
    String time = "";
    String avatar;

    // Only a freshly inflated row needs its lookups; a recycled row already carries its holder in
    // the tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.tab_chat_item, parent, false);
      holder = new ConversationViewHolder();
      holder.avatarView = (ImageView) convertView.findViewById(R.id.tab_chat_item_avatar);
      holder.typeView = (ImageView) convertView.findViewById(R.id.tab_chat_item_type);
      holder.nameView = (TextView) convertView.findViewById(R.id.tab_chat_item_name);
      holder.contentView = (CCPTextView) convertView.findViewById(R.id.tab_chat_item_content);
      holder.timeView = (TextView) convertView.findViewById(R.id.tab_chat_item_time);
      holder.unreadView = (TextView) convertView.findViewById(R.id.tab_chat_item_unread);
      holder.draftView = (TextView) convertView.findViewById(R.id.tab_chat_item_draft);
      convertView.setTag(holder);
    } else {
      holder = (ConversationViewHolder) convertView.getTag();
    }
    IMConversation conversation = conversations.get(position);
    // Visibility is reset first because a recycled row may still be hidden from an earlier row of
    // type -2, -1 or 0.
    holder.typeView.setVisibility(View.VISIBLE);
    // Types -2 to 0 hide the badge and types 1 to 4 pick an icon. Any other value leaves the badge
    // visible with whatever image the recycled view last had.
    switch (conversation.getGroupType()) {
      case -2:
      case -1:
      case 0:
        holder.typeView.setVisibility(View.INVISIBLE);
        break;
      case 1:
        holder.typeView.setImageResource(R.drawable.crm_chat_g);
        break;
      case 2:
        holder.typeView.setImageResource(R.drawable.learn_chat_g);
        break;
      case 3:
        holder.typeView.setImageResource(R.drawable.product_chat_g);
        break;
      case 4:
        holder.typeView.setImageResource(R.drawable.sys_msg);
        break;
      default:
        break;
    }
    // Hidden by default; it is shown below only when there is no draft and the unread count is
    // non-zero.
    holder.unreadView.setVisibility(View.GONE);
    EnergonDao Energon2DAO = EnergonDao.getInstance();
    // A non-blank draft for this contact replaces both the message summary and the unread count.
    String tempContent = Energon2DAO.findDraftContent(conversation.getContact());

    String contentText = "";
    // The chat conversation is looked up by the lowercased contact and may be null, which leaves
    // the preview empty unless there is a draft.
    EMConversation emConversation =
        EMChatManager.getInstance().getConversation(conversation.getContact().toLowerCase());
    if (StringUtils.isBlank(tempContent)) {

      if (emConversation != null) {
        contentText = ChatMessageUtil.getMessageSummary(emConversation.getLastMessage(), context);
        int unreadNum = emConversation.getUnreadMsgCount();
        if (unreadNum != 0) {
          holder.unreadView.setVisibility(View.VISIBLE);
          holder.unreadView.setText(String.valueOf(unreadNum));
        }
      }
    } else {
      // The prefix tags the text as a draft so the branch below can show the draft label. For
      // example, the draft "hi" becomes the prefix followed by "hi", and substring(4) recovers
      // "hi".
      String content_temp = "[草稿]" + tempContent;
      contentText = content_temp;
    }
    holder.draftView.setVisibility(View.GONE);
    if (!StringUtils.isBlank(contentText)) {
      if (contentText.contains("[草稿]")) {
        holder.draftView.setVisibility(View.VISIBLE);
        // strip the four-character draft prefix
        content = contentText.substring(4);
        Spannable span = SmileUtils.getSmiledText(context, content);
        holder.contentView.setText(span, TextView.BufferType.SPANNABLE);
      } else if (contentText.contains("@全体成员") || contentText.contains(
          "@" + MyApplication.getInstance().getUserInfo().getUserName())) {
        // The marker is drawn in red only while the last message is still unread.
        if (emConversation != null && emConversation.getLastMessage().isUnread()) {
          holder.contentView.setText(Html.fromHtml("<font color=red>[有人@你]</font>"));
        } else {
          holder.contentView.setText("[有人@你]");
        }
        holder.draftView.setVisibility(View.GONE);
      } else {
        Spannable span = SmileUtils.getSmiledText(context, contentText);
        holder.contentView.setText(span, TextView.BufferType.SPANNABLE);
        holder.draftView.setVisibility(View.GONE);
      }
    } else {
      // A blank preview shows a fixed placeholder through the view's emoji-aware setter.
      holder.contentView.setEmojiText("暂无消息");
    }
    if (!StringUtils.isBlank(conversation.getDateCreated())) {
      // dateCreated is parsed as a long, so a non-blank value that is not numeric throws
      // NumberFormatException here.
      time = DateUtil.formatTime(Long.parseLong(conversation.getDateCreated()));
    }
    if (!StringUtils.isBlank(conversation.getName())) {
      name = conversation.getName();
      holder.nameView.setText(name);
    } else {
      // Falls back to the raw contact id when no display name is set.
      holder.nameView.setText(conversation.getContact());
    }
    avatar = conversation.getAvatar();
    // Type 4 rows use a fixed local icon. All other rows load the avatar URL with the same default
    // image as placeholder and error image.
    if (conversation.getGroupType() == 4) {
      holder.avatarView.setImageResource(R.drawable.icon_g);
    } else {
      GlideImageLoader2.loadWithOptions(context, holder.avatarView, avatar, 5,
          R.drawable.touxiang, R.drawable.touxiang, null);
    }
    if (!StringUtils.isBlank(time)) {
      try {
        holder.timeView.setText(time);
        holder.timeView.setVisibility(View.VISIBLE);
      } catch (Exception e) {
        e.printStackTrace();
        holder.timeView.setVisibility(View.INVISIBLE);
      }
    } else {
      // INVISIBLE rather than GONE keeps the time's space in the row layout.
      holder.timeView.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  private static final class ConversationViewHolder {

    public ImageView avatarView;
    public ImageView typeView;
    public TextView nameView;
    public CCPTextView contentView;
    public TextView timeView;
    public TextView unreadView;
    public TextView draftView;
  }
}
