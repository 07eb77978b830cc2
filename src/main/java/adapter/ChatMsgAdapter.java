/*
 * Shows chat messages as rows of sender and text. The adapter keeps the list passed to the
 * constructor, not a copy. getView inflates item_chat_msg only when no view is recycled, but it
 * looks up both TextViews again on every call.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;
import com.wellera.R;

import java.util.List;

/**
 * Chat messages of a Gensee recording: sender and text. The list is the caller's own, so it shows
 * what the caller adds after each notifyDataSetChanged.
 */
public class ChatMsgAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ChatMsg> messages;

    public ChatMsgAdapter(Context context, List<ChatMsg> messages) {
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list yields no rows.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat_msg, parent, false);
        }
        // The list view only asks for positions below getCount, so this index stays in range.
        ChatMsg msg = messages.get(position);
        ((TextView) convertView.findViewById(R.id.chat_msg_sender_tv)).setText(msg.getSender());
        ((TextView) convertView.findViewById(R.id.chat_msg_content_tv)).setText(msg.getContent());
        return convertView;
    }
}
