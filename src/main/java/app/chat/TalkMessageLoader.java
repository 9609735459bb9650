package app.chat;

import app.voice2.VoiceCodec;

import app.aids.ServerApi;

import java.util.LinkedList;
import java.util.List;

public final class TalkMessageLoader implements Runnable {

    public final String command;
    public final VoiceCodec result;
    public final List messages;
    public final boolean[] busy;

    public TalkMessageLoader(String command, VoiceCodec result, LinkedList messages, boolean[] busy) {
        this.command = command;
        this.result = result;
        this.messages = messages;
        this.busy = busy;
    }

    /**
     * On result 0, splits the payload on the separator and inserts each part at the head, so the
     * list ends up in reverse payload order.
     */
    @Override
    public final void run() {
        try {
            if (ServerApi.sendRequest(command, result) == 0) {
                String name = (String) result.payload;
                if (name != null && name.length() > 0) {
                    String[] tmp = name.split("AEwFGBV6CXXX");
                    for (int i = 0; i < tmp.length; i++) {
                        messages.add(0, tmp[i]);
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            busy[0] = false;
        }
    }
}
