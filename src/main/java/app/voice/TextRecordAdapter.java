/*
 * Editable list of transcript segments tied to one MediaPlayer and one text file. Focusing a row
 * seeks the player to that segment's start, and the seek listener then resumes playback.
 * PlaybackSyncTask, started on a background executor, reads lastPosition to pull playback back
 * once it runs more than 48 s past the chosen start. Leaving a row saves its edited text into the
 * segment and rewrites the whole file from items.
 */
package app.voice;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.BackgroundExecutor;

import info.obberex.earaids.R;
import info.obberex.earaids.ui.wo.FontssActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 语音对应文本段落的可编辑列表
 */
public final class TextRecordAdapter extends ArrayAdapter<Segment> {

    public final int layoutRes;
    public final List<Segment> items;
    public final MediaPlayer player;
    public long lastPosition;
    public final File file;

    /**
     * 注册定位完成后继续播放的监听，并在后台启动播放位置监视任务。
     */
    public TextRecordAdapter(@NonNull FontssActivity activity, @NonNull LinkedList<Segment> items,
                             @NonNull File file, @NonNull MediaPlayer player) {
        super(activity, R.layout.mysubtitle, items);
        // -1 marks that no segment is chosen yet, so the first focus on any non-negative start
        // always seeks.
        this.lastPosition = -1;
        this.layoutRes = R.layout.mysubtitle;
        this.items = items;
        this.player = player;
        this.file = file;

        // Set before any seek can happen; without it, focusing a row would move a paused player
        // without resuming it.
        player.setOnSeekCompleteListener(new ResumeOnSeekListener());

        BackgroundExecutor.executor.execute(new PlaybackSyncTask(this, player));
    }

    @Override
    @NonNull
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // 初始化列表中每一行的行布局及文本输入框，并为输入框注册焦点监听器
        View row = LayoutInflater.from(this.getContext()).inflate(this.layoutRes, null);
        final Segment segment = getItem(position);

        final EditText editText = row.findViewById(R.id.subtitle_text);
        editText.setText(segment.text);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Refocusing the segment already chosen skips the seek, so playback is not
                    // restarted from its start.
                    if (lastPosition != segment.startMs) {
                        lastPosition = segment.startMs;
                        player.seekTo(lastPosition, MediaPlayer.SEEK_CLOSEST);
                    }
                } else {
                    // Trims the text and removes every space, so "a b " is stored as "ab".
                    segment.text = editText.getText().toString().trim().replace(" ", "");

                    String content = null;

                    BufferedWriter writer = null;
                    FileWriter fileWriter = null;
                    try {
                        // 确保文件存在，写入每一段文本后刷新并关闭资源
                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        // FileWriter truncates the file, so each save rewrites every segment, not
                        // only the edited one.
                        fileWriter = new FileWriter(file);
                        writer = new BufferedWriter(fileWriter);

                        for (Segment s : items) {
                            // One line per segment: start 0, end 1500 and text "a\nb" become "0
                            // 1500 a<br>b", which keeps each record on one line.
                            content = s.startMs + " " + s.endMs + " " + s.text.replace("\n", "<br>") + "\n";
                            writer.write(content);
                        }

                        writer.flush();

                        writer.close();
                        fileWriter.close();

                    } catch (Exception e) {
                        e.getMessage();
                    } finally {
                        // Closing again is harmless for writers that are already closed, and it
                        // covers the path where writing threw before the close calls.
                        try {
                            if (writer != null)
                                writer.close();
                            if (fileWriter != null)
                                fileWriter.close();
                        } catch (IOException ex) {
                            ex.getMessage();
                        }
                    }
                }
            }
        });
        return row;
    }
}
