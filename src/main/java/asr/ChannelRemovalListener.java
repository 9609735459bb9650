/*
 * Removes a channel, found by its id, from an AsrClient's shared channel list.
 */
package asr;

import java.util.List;

import listener.ChannelListener;
import app.asr.AudioRecognizeTask;

public final class ChannelRemovalListener implements ChannelListener {

    public final AsrClient client;

    public ChannelRemovalListener(AsrClient asrClient) {
        this.client = asrClient;
    }

    public final void removeChannel(int id) {
        // Holding the list's lock keeps the search and the removal together; when no id matches,
        // remove is given null.
        synchronized (this.client.channels) {
            List<AudioRecognizeTask> taskList = this.client.channels;
            AudioRecognizeTask task = this.client.findChannel(id);
            taskList.remove(task);
        }
    }
}
