package app.chat;

import android.os.Message;

import app.aids.ServerApi;
import app.store.BaseInfo;
import app.voice2.VoiceCodec;

import info.obberex.earaids.ui.xun.FzdActivity;

public final class AuthTask implements Runnable {
    public final FzdActivity activity;
    public final String opName; //操作名字符串：qry操作名
    public final String phoneNum; //手机号占位字符串

    public AuthTask(FzdActivity activity) {
        this.activity = activity;
        this.opName = "qry";
        this.phoneNum = "phe__";
    }

    /**
     * Fills the LocAuth template, sends it, and posts to the activity handler: what 0 with the
     * payload string on success, otherwise what set to the nonzero code (-2, as sendRequest's own
     * failures, when filling or sending throws).
     */
    @Override
    public final void run() {
        FzdActivity act = activity;
        VoiceCodec result = null;
        try {
            result = new VoiceCodec(4);
            String cmd = "LocAuth:op=op__,pme=pme__,sincTimeLocal=local__,sincTimeServer=server__,phe=phe__";
            // Each replace swaps every occurrence, so an inserted value that contains a later
            // token would be altered by the later replacement.
            cmd = cmd.replace("op__", opName);
            BaseInfo baseInfo = act.baseInfo;
            cmd = cmd.replace("pme__", baseInfo.phoneNum);
            cmd = cmd.replace("local__", "" + baseInfo.sinceTimeLocal);
            cmd = cmd.replace("server__", "" + baseInfo.sinceTimeServer);
            cmd = cmd.replace("phe__", phoneNum);
            int r = ServerApi.sendRequest(cmd, result);
            Message message;
            if (r == 0) {
                message = new Message();
                message.what = 0;
                message.obj = (String) result.payload;
                act.handler.sendMessage(message);
            } else {
                message = new Message();
                message.what = r;
                act.handler.sendMessage(message);
            }
        }catch (Exception e) {
            e.getMessage();
            act.handler.sendEmptyMessage(-2);
        }
    }
}
