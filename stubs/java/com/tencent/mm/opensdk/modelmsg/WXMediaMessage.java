// Stand-in for the WeChat OpenSDK's WXMediaMessage: a titled message around one media object, with
// WeChat's limits on its title, description and thumbnail.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public final class WXMediaMessage {
    public interface IMediaObject {
        boolean checkArgs();

        void serialize(Bundle bundle);
    }

    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * The SDK's message also has mediaTagName, messageExt and messageAction, each with its own
     * length limit.
     */
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs()
                && (title == null || title.length() <= 512)
                && (description == null || description.length() <= 1024)
                && (thumbData == null || thumbData.length <= 65536);
    }

    void toBundle(Bundle bundle) {
        bundle.putString("_wxobject_title", title);
        bundle.putString("_wxobject_description", description);
        bundle.putByteArray("_wxobject_thumbdata", thumbData);
        mediaObject.serialize(bundle);
    }
}
