/*
 * Lists the user's conversations and opens TalkActivity for the one tapped. The list is loaded
 * once in onCreate by running a ColonListLoader on the background executor and polling its shared
 * flag once a second. With no network it shows a toast and an empty list. Each row is a
 * comma-separated string whose first three fields are a talk id, a name and a type, and the tap
 * handler turns them into the tid and nick extras.
 */
package info.obberex.earaids.ui.xun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import util.BackgroundExecutor;

import app.store.BaseInfo;
import app.chat.ColonListLoader;
import app.chat.VipAskAdapter;
import app.voice2.VoiceCodec;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import java.util.LinkedList;

public class VipAsk extends AppCompatActivity {
    public ListView listView;
    public VipAsk activity;
    public VipAskAdapter adapter = null;
    public String selectedItem;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xun_vipask);
        activity = VipAsk.this;
        this.setTitle(this.getText(R.string.im_ask_vip).toString());
        listView = findViewById(R.id.listViewVipAsk);
        //显示消息列表
        LinkedList data = new LinkedList();
        if (EarAidApp.isNetworkReady()) {
            BaseInfo baseInfo = BaseInfo.loadFromDatabase();
            // Requests the talk list using the stored sync times and page=1000.
            String request = "gettalks:sincTimeLocal=" +
                    baseInfo.sinceTimeLocal + ",sincTimeServer=" +
                    baseInfo.sinceTimeServer +
                    ",page=1000";
            VoiceCodec codec = new VoiceCodec(4);
            boolean[] isRunning = {true};
            // The loader fills data and clears isRunning[0] when done. Waiting stops after about
            // 31 seconds, and the list then starts empty: rows the loader adds later stay with it.
            BackgroundExecutor.executor.execute(new ColonListLoader(request, codec, data, isRunning));
            //设置一个最大超时时间:30秒。
            int maxTime = 0;
            while (isRunning[0]) {
                try {
                    Thread.sleep(1000);
                    maxTime++;
                    if (maxTime > 30) {
                        data = new LinkedList();
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String sTips = activity.getResources().getString(R.string.tips_no_connection_available);
            MainActivity.showToast(activity, sTips);
        }
        adapter = new VipAskAdapter(activity, data);
        listView.setAdapter(adapter);
        //点击会话列表中的聊天项
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                selectedItem = (String) adapter.getItem(position);
                String tid = "";
                String nick = "";
                // The network is checked again on each tap, separately from the check made when
                // the list loaded.
                if (EarAidApp.isNetworkReady()) {
                    // Each row needs at least three comma fields, or reading splits[1] or
                    // splits[2] throws.
                    String[] splits = selectedItem.split(",");
                    tid = splits[0];
                    // By default the title is the im_talk_prefix text followed by the name.
                    nick = activity.getText(R.string.im_talk_prefix).toString() + splits[1];
                    BaseInfo baseInfo = BaseInfo.loadFromDatabase();
                    // For type "2" rows viewed from an account other than im_vip_account, the
                    // prefix is dropped and a tag follows the name: im_mine when the name equals
                    // that account, otherwise im_weChat. For example, row "12,abc,2" gives tid
                    // "12" and nick "abc[" plus the im_weChat text plus "]".
                    String vipAccount = activity.getText(R.string.im_vip_account).toString();
                    //类型为2且本机号码不是该账号时，显示名后加标注。
                    if (splits[2].equals("2") && !baseInfo.phoneNum.equals(vipAccount)) {
                        nick = splits[1] + "[" + activity.getText(R.string.im_weChat) + "]";
                        if (splits[1].equals(vipAccount))
                            nick = splits[1] + "[" + activity.getText(R.string.im_mine) + "]";
                    }
                    //进入单对对话
                    Intent intent = new Intent(activity, TalkActivity.class);
                    intent.putExtra("tid", tid);
                    intent.putExtra("nick", nick);
                    activity.startActivity(intent);
                } else {
                    String sTips = activity.getResources().getString(R.string.tips_no_connection_available);
                    MainActivity.showToast(activity, sTips);
                }
            }
        });
    }

}
