package network;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.RequestBody;

public final class RequestData {

    public final String url;
    public final Map<String, String> params;

    public final Map<String, String> headers;

    public final boolean flag;

    public RequestBody body;
    public byte[] data;
    /** 1 marks the end of the stream; any other value sends {@link #data} as binary. */
    public int frameType = 0;

    /**
     * params arrive as a TreeMap, so HttpTask writes the query sorted by key: b=2 and a=1 become
     * a=1&b=2.
     */
    public RequestData(String str, TreeMap treeMap, HashMap hashMap, boolean z) {
        this.url = str;
        this.params = treeMap;
        this.headers = hashMap;
        this.flag = z;
        System.currentTimeMillis();
    }
}
