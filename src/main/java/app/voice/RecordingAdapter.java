/*
 * List adapter that renders each recording file as a row with start time, display name and length,
 * all taken from the file. The name without its last four characters is read as the start time in
 * epoch milliseconds. The length is lastModified minus that start. The label comes from the
 * recordNames preferences keyed by path, or a default string.
 */
package app.voice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.DateFormats;

import info.obberex.earaids.R;
import info.obberex.earaids.ui.wo.ShowVoiceRec;

import java.io.File;
import java.util.LinkedList;

/**
 * 本地录音文件列表
 */
public final class RecordingAdapter extends ArrayAdapter<File> {

    public final ShowVoiceRec activity;
    public final int layoutRes;

    public RecordingAdapter(@NonNull Context context, @NonNull LinkedList<File> recordings) {
        super(context, R.layout.item_recording, recordings);
        this.layoutRes = R.layout.item_recording;
        // The context must be a ShowVoiceRec or this cast throws; it supplies the preferences and
        // the default name.
        this.activity = (ShowVoiceRec) context;
    }

    @Override
    @NonNull
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // 构建列表项：时间、名称与时长
        View view = LayoutInflater.from(this.getContext()).inflate(this.layoutRes, null);
        File entry = getItem(position);
        String fileName = entry.getName();
        // A name whose stem is not numeric throws NumberFormatException while the row is built.
        long timestamp = Long.valueOf(fileName.substring(0, fileName.length() - 4));
        String formatted = DateFormats.dateFormat.format(timestamp);

        formatted.substring(0, 10);
        formatted.substring(12);

        // 录音总时长：lastModified减去开始时间戳，按秒展示或者按分钟展示
        long durationMs = entry.lastModified() - Long.valueOf(fileName.substring(0, fileName.length() - 4));

        // 渲染时间
        ((TextView) view.findViewById(R.id.item_date)).setText(formatted.substring(5, 16));

        TextView nameView = view.findViewById(R.id.item_name);
        nameView.setText(this.activity
                .getSharedPreferences("recordNames", Context.MODE_PRIVATE)
                .getString(entry.getPath(),
                        this.activity.getText(R.string.default_record_name).toString()));

        // 渲染时长
        TextView durationView = view
                .findViewById(R.id.item_duration);
        long sec = durationMs / 1000;
        // Above 60 s, whole minutes are shown rounded up: 61 s gives (61+59)/60 = 2分, and 125 s
        // gives 3分. Exactly 60 s stays as 60秒.
        if (sec > 60) {
            long min = (sec + 59) / 60;
            durationView.setText(min + "分");
        } else {
            durationView.setText(sec + "秒");
        }
        return view;
    }
}
