/*
 * Runs one server request and appends the colon-separated pieces of its string payload to a
 * caller-owned list, then clears a caller-owned busy flag. The caller can poll busy[0] to learn
 * when the list is ready.
 */
package app.chat;

import app.aids.ServerApi;
import app.voice2.VoiceCodec;

import java.util.LinkedList;
import java.util.List;

public final class ColonListLoader implements Runnable {
    public final String command;
    public final VoiceCodec result;
    public final List items;
    public final boolean[] busy;

    public ColonListLoader(String command, VoiceCodec result, LinkedList items, boolean[] busy) {
        this.command = command;
        this.result = result;
        this.items = items;
        this.busy = busy;
    }

    @Override
    public final void run() {
        try {
            // Only a zero result adds items. Any other code, an empty or null payload, or an
            // exception leaves the list unchanged. For example, payload "a:b" adds "a" then "b",
            // and "a::b" also adds an empty string between them.
            if (0 == ServerApi.sendRequest(command, result)) {
                String name = (String) result.payload;
                if (name != null && name.length() > 0) {
                    String[] tmp = name.split(":");
                    for (int i = 0;i < tmp.length;i++) {
                        items.add(tmp[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // The flag is cleared in finally, so it resets after failures as well as successes.
            busy[0] = false;
        }
    }
}
