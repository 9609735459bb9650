/*
 * Builds chat bubble rows from comma-separated strings: field 1 picks the message kind and field 3
 * is the text shown. Each call inflates a new row that starts invisible and becomes visible only
 * when bindViews runs. Kinds that skip bindViews produce a blank hidden row. Whether myName
 * contains the im_talk_prefix text decides which side a message sits on, so myName must be set
 * before the list is shown.
 */
package app.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import info.obberex.earaids.R;
import info.obberex.earaids.ui.xun.TalkActivity;

import java.util.LinkedList;

/**
 * 聊天消息列表适配器，每行为逗号分隔的消息记录
 */
public final class TalkListAdapter extends ArrayAdapter {

    @NonNull
    public final TalkActivity activity;
    public final int layoutRes;
    /**
     * These three fields are overwritten by bindViews for each row, so they refer only to the row
     * currently being built.
     */
    public TextView messageView;
    public ImageView avatarView;
    public ImageView statusView;
    /**
     * If this is null, getView throws for sys1, user, helper and exer rows, since each of them
     * calls contains on it.
     */
    public String myName;

    public TalkListAdapter(@NonNull Context context, @NonNull LinkedList objects) {
        super(context, R.layout.bubble_receive_text, objects);
        this.layoutRes = R.layout.bubble_receive_text;
        this.activity = (TalkActivity) context;
    }

    /**
     * Sets the adapter's shared view fields and shows the row. getView must call this before it
     * touches messageView, avatarView or statusView.
     */
    public final void bindViews(View v) {
        this.avatarView = v.findViewById(R.id.avatar);
        this.messageView = v.findViewById(R.id.bubble_text);
        this.statusView = v.findViewById(R.id.bubble_status);
        v.setVisibility(View.VISIBLE);
    }

    @Override
    @NonNull
    public final View getView(int pos, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is never reused, so every call inflates a new layout.
        View convView = LayoutInflater.from(this.getContext()).inflate(layoutRes, null);
        // The row is hidden so that rows never passed to bindViews stay blank.
        convView.setVisibility(View.INVISIBLE);
        String inRow = (String) this.getItem(pos);
        // For example, "x,user,y,Hello" gives kind "user" and text "Hello". A row with fewer than
        // two fields throws at values[1], and a shown kind with fewer than four fields throws at
        // values[3].
        final String[] values = inRow.split(",");
        String linkType = values[1];
        if ("sys1".equals(linkType)) {
            //系统消息
            if (this.myName.contains(activity.getText(R.string.im_talk_prefix).toString())) {
                this.bindViews(convView);
                this.avatarView.setVisibility(View.INVISIBLE);
                this.statusView.setVisibility(View.INVISIBLE);
                this.messageView.setText(values[3]);
                this.messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                this.messageView.setTextColor(Color.GRAY);
            }
        } else if ("sys2".equals(linkType) || "sys3".equals(linkType)) {
            //这两类消息不显示
        } else if ("user".equals(linkType)) {
            //用户消息
            this.bindViews(convView);
            this.messageView.setText(values[3]);
            // For user rows, the prefix case hides the status icon and keeps the default
            // alignment. Otherwise it hides the avatar and aligns the text to the end. helper and
            // exer rows do the reverse, so for a given myName they sit on the opposite side from
            // user rows.
            if (this.myName.contains(activity.getText(R.string.im_talk_prefix).toString())) {
                this.statusView.setVisibility(View.INVISIBLE);
            } else {
                this.avatarView.setVisibility(View.INVISIBLE);
                this.messageView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            }
        } else if ("helper".equals(linkType)) {
            this.bindViews(convView);
            this.messageView.setText(values[3]);
            if (this.myName.contains(activity.getText(R.string.im_talk_prefix).toString())) {
                this.avatarView.setVisibility(View.INVISIBLE);
                this.messageView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            } else {
                this.statusView.setVisibility(View.INVISIBLE);
            }
        } else if ("exer".equals(linkType)) {
            this.bindViews(convView);
            this.messageView.setText(values[3]);
            if (this.myName.contains(activity.getText(R.string.im_talk_prefix).toString())) {
                this.avatarView.setVisibility(View.INVISIBLE);
                this.messageView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            } else {
                this.statusView.setVisibility(View.INVISIBLE);
            }
        }
        return convView;
    }
}
