package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.chat.ChatRoomFragment;

import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Chatlog;
import com.wellera.emojiUtil.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the chat room and of a replay's chat log: avatar, nickname, time and text.
 */
public class ChatRoomAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Chatlog> chatlogs = new ArrayList<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private boolean systemDefault;

    public ChatRoomAdapter(Context context, ChatRoomFragment fragment) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Whether emoji are drawn by the system font instead of the app's emoji images.
     */
    public void setSystemDefault(boolean systemDefault) {
        this.systemDefault = systemDefault;
        notifyDataSetChanged();
    }

    /**
     * A message just sent: it goes to the end.
     */
    public void addChatlog(Chatlog chatlog) {
        addChatlog(chatlog, true);
    }

    /**
     * IM messages arrive one by one as their sender profiles come back, not in order. Unless it
     * goes to the end, a message is put after the last one that is not newer, so the list stays in
     * time order.
     */
    public void addChatlog(Chatlog chatlog, boolean atEnd) {
        int index = chatlogs.size();
        if (!atEnd) {
            while (index > 0 && chatlogs.get(index - 1).getTimestamp() > chatlog.getTimestamp()) {
                index--;
            }
        }
        chatlogs.add(index, chatlog);
        notifyDataSetChanged();
    }

    /**
     * One page of a replay's chat log, appended after the pages already shown.
     */
    public void addChatlogs(List<Chatlog> logs) {
        chatlogs.addAll(logs);
        notifyDataSetChanged();
    }

    /**
     * Empties the list before the log is loaded again from its first page.
     */
    public void reload() {
        chatlogs.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatlogs.size();
    }

    @Override
    public Object getItem(int position) {
        return chatlogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat_room, parent, false);
        }
        Chatlog chatlog = chatlogs.get(position);
        NetworkImageView icon = convertView.findViewById(R.id.chat_room_icon_iv);
        icon.setDefaultImageResId(R.mipmap.teacher_default_icon);
        icon.setImageUrl(chatlog.getIcourl(), App.imageLoader);
        ((TextView) convertView.findViewById(R.id.chat_room_name_tv)).setText(chatlog.getNickname());
        // IM timestamps are in seconds; a message echoed locally has none.
        TextView timeView = convertView.findViewById(R.id.chat_room_time_tv);
        timeView.setText(chatlog.getTimestamp() > 0 ? timeFormat.format(new Date(chatlog.getTimestamp() * 1000L)) : "");
        EmojiconTextView contentView = convertView.findViewById(R.id.chat_room_content_tv);
        contentView.setUseSystemDefault(systemDefault);
        contentView.setText(chatlog.getChatcontent());
        return convertView;
    }
}
