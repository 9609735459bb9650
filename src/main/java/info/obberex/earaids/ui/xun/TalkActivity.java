/*
 * Shows one conversation, chosen by the tid extra, and lets the user send text to it. Lists come
 * from loadMessages, which runs a TalkMessageLoader on the background executor and polls until it
 * finishes. Sends go through ServerApi on the same executor. A successful send posts code 0 to
 * TalkHandler, which reloads the list and clears the input. A self-rescheduling runnable reloads
 * the list every 2 seconds until onDestroy removes all handler callbacks.
 */
package info.obberex.earaids.ui.xun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import util.BackgroundExecutor;

import app.store.BaseInfo;
import app.chat.TalkMessageLoader;
import app.chat.TalkListAdapter;
import app.voice2.VoiceCodec;
import app.aids.ServerApi;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import java.util.LinkedList;

public class TalkActivity extends AppCompatActivity {
    public ListView listView;
    public TalkActivity activity;
    public TalkListAdapter adapter = null;
    /**
     * Static, so it holds the last opened conversation across instances. onCreate overwrites it
     * from the intent before loadMessages or a send uses it.
     */
    public static String talkId = "";
    public EditText inputEdit;

    /**
     * Blocks the caller until the loader clears isRunning[0] or 31 one-second sleeps pass, then
     * returns the loaded list, or an empty one if the loader is still running. Without network it
     * shows a toast and returns an empty list.
     */
    public static LinkedList loadMessages(Context context) {
        final LinkedList talkData = new LinkedList();
        if (EarAidApp.isNetworkReady()) {
            BaseInfo baseInfo = BaseInfo.loadFromDatabase();
            // Built from the stored local and server sync times, page=1000 and the current talkId.
            String request = "getatalk:sincTimeLocal=" +
                    baseInfo.sinceTimeLocal + ",sincTimeServer=" +
                    baseInfo.sinceTimeServer +
                    ",page=1000" +
                    ",tid=" + talkId;
            VoiceCodec codec = new VoiceCodec(4);
            // A one-element array lets the loader thread and this polling loop share one mutable
            // flag.
            boolean[] isRunning = {true};
            BackgroundExecutor.executor.execute(new TalkMessageLoader(request, codec, talkData, isRunning));
            //设置一个最大超时时间:30秒。
            int maxTime = 0;
            while (isRunning[0]) {
                try {
                    Thread.sleep(1000);
                    maxTime++;
                    if (maxTime > 30)
                        return new LinkedList();
                } catch (InterruptedException ie) {
                    // An interrupted sleep skips the increment, so interrupts do not count toward
                    // the 30-step limit.
                    ie.printStackTrace();
                }
            }
        } else {
            String sTips = context.getResources().getString(R.string.tips_no_connection_available);
            MainActivity.showToast(context, sTips);
        }
        // With no network this is still the empty list created at the top.
        return talkData;
    }

    @SuppressLint("HandlerLeak")
    public final TalkHandler handler = new TalkHandler();

    public class TalkHandler extends Handler {
        public TalkHandler() {
            super(Looper.myLooper());
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Code 0 follows a successful send: reload the list on this thread, clear the
                // input and jump to the end of the list.
                case 0:
                    adapter.clear();
                    LinkedList tempData = loadMessages(adapter.activity);
                    adapter.addAll(tempData);
                    adapter.notifyDataSetChanged();
                    inputEdit.setText("");
                    listView.setSelection(listView.getBottom());
                    break;
                default:
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘弹出时平移界面，防止软键盘挡住消息。
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_xun_talk);
        activity = TalkActivity.this;
        listView = findViewById(R.id.listViewTalk);
        Intent intent = this.getIntent();
        talkId = intent.getStringExtra("tid");
        // A missing or blank tid closes the screen before any load happens or any refresh is
        // scheduled.
        if (talkId == null || talkId.trim().length() == 0) {
            this.finish();
            return;
        }
        String sNick = intent.getStringExtra("nick");
        this.setTitle(sNick);
        //显示消息列表
        LinkedList data = loadMessages(activity);
        // The first list was loaded synchronously just above, so the adapter exists only after
        // that load returns or times out.
        adapter = new TalkListAdapter(activity, data);
        adapter.myName = sNick;
        listView.setAdapter(adapter);
        //点击会话列表中的聊天项
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String item = (String) adapter.getItem(position);
            }
        });
        inputEdit = this.findViewById(R.id.editTextTalk);
        Button btn_send = this.findViewById(R.id.btn_talk2_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String sContent = inputEdit.getText().toString();
                // Empty or whitespace-only input is not sent.
                if (sContent == null || sContent.trim().length() <= 0) {
                    return;
                }
                BaseInfo baseInfo = BaseInfo.loadFromDatabase();
                // The tid is sent as talkId plus 10000000, so talkId "25" becomes 10000025.
                // Integer.valueOf needs talkId to be a decimal integer.
                String request = "sendtalk:sincTimeLocal=" +
                        baseInfo.sinceTimeLocal + ",sincTimeServer=" +
                        baseInfo.sinceTimeServer +
                        ",tid=" +
                        (10000000 + Integer.valueOf(talkId)) +  //tid 需要加10000 000
                        ",type=" +
                        "T" +
                        ",content=" +
                        sContent;
                BackgroundExecutor.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only a result of 0 counts as success. Any other result or exception
                            // leaves the list and the input unchanged.
                            int rst = ServerApi.sendRequest(request, null);
                            if (rst == 0) {
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            String emsg = e.getMessage();
                        }
                    }
                });
            }
        });
        //接收消息使用自动刷新
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The list scrolls only when the reload returns more rows than were shown before.
                // For example, 10 rows before and 12 after scrolls, while 12 and 12 does not.
                int oldCount = listView.getCount();
                adapter.clear();
                LinkedList tempData = loadMessages(adapter.activity);
                adapter.addAll(tempData);
                adapter.notifyDataSetChanged();
                int newCount = tempData.size();
                if (newCount > oldCount)
                    listView.setSelection(listView.getBottom());
                // Reschedules itself, so refreshing continues every 2 seconds after the first
                // post until the screen is destroyed.
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    @Override
    protected void onDestroy() {
        // Clearing pending callbacks and messages here ends the 2-second refresh cycle.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
