/*
 * Builds rows of a conversation list from comma-separated strings: field 1 is the account, field 2
 * a role flag and field 3 the unread count. Each row shows the account, an optional role label, an
 * unread-count caption, and an unread icon when the count is nonzero. BaseInfo is reloaded from
 * the database on every getView call.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.store.BaseInfo;

import info.obberex.earaids.R;
import info.obberex.earaids.ui.xun.VipAsk;

import java.util.LinkedList;

/**
 * VipAsk 会话列表适配器，每行为逗号分隔的记录
 */
public final class VipAskAdapter extends ArrayAdapter {
    public final VipAsk activity;
    public final int layoutRes;

    public VipAskAdapter(@NonNull Context context, @NonNull LinkedList objects) {
        super(context, R.layout.vipuser_list_item, objects);
        this.layoutRes = R.layout.vipuser_list_item;
        this.activity = (VipAsk) context;
    }

    @Override
    @NonNull
    public final View getView(int pos, @Nullable View convertView, @NonNull ViewGroup parent) {
        View convView = LayoutInflater.from(this.getContext()).inflate(layoutRes, null);
        String inRow = (String) this.getItem(pos);
        String[] value = inRow.split(",");

        TextView acct = convView.findViewById(R.id.vip_account);
        TextView title = convView.findViewById(R.id.textView_title);
        ImageView iconView = convView.findViewById(R.id.vip_unread);

        // Default label: the im_talk_prefix text followed by the account.
        acct.setText(activity.getText(R.string.im_talk_prefix).toString() + value[1]);
        BaseInfo baseInfo = BaseInfo.loadFromDatabase();
        String myRole = activity.getText(R.string.name).toString();

        // With role flag "2", when the local phone number differs from the R.string.name text, the
        // label becomes the bare account plus a role in parentheses. The role is the invite text
        // if the account equals that name text, and the admin text otherwise.
        if (value[2].equals("2") && !baseInfo.phoneNum.equals(myRole)) {
            String customRole = activity.getText(R.string.admin).toString();
            String invited = activity.getText(R.string.invite).toString();
            String roleText = value[1].equals(myRole) ? invited : customRole;
            acct.setText(value[1] + "(" + roleText + ")");
        }
        String moreString = "";
        // Any count two or more characters long is capped in the text. For example, "7" gives
        // "[7条]新消息", while "15" gives "[10+条]新消息".
        if (value[3].length() > 1) {
            moreString += "10+";
        } else {
            moreString += value[3];
        }
        moreString += "条]新消息";
        title.setText("[" + moreString);
        // The unread icon appears for any count string other than exactly "0".
        if (!value[3].equals("0")) {
            iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_listitem_unread));
        }
        return convView;
    }
}
