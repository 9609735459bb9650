// Stand-in for the Tencent cloud speech SDK's result listener: the callbacks the app implements.
// seq numbers the sentences of one recognition from 0; an update carries a sentence still growing,
// a result its final text.
package listener;

import speech.AudioFrame;

public interface RecognitionCallback {
    void onResult(AudioFrame result, int seq);

    void onResultUpdate(AudioFrame result, int seq);

    void onError(com.tencent.aai.exception.ClientException clientException, com.tencent.aai.exception.ServerException serverException);
}
