package api;

public final class CloudRequest {
    public String secretId;
    public String secretKey;
    public String token;
    public String payload;
    public String action;
    public String apiVersion;
    public String region;
    public String host;
    public String service;
    public long timestamp;

    /**
     * The action, API version, region, host and service are fixed. timestamp is whole seconds
     * since the epoch at creation time.
     */
    public static CloudRequest createDefault() {
        CloudRequest sdkRequest = new CloudRequest();
        sdkRequest.action = "UploadSDKLog";
        sdkRequest.apiVersion = "2019-06-14";
        sdkRequest.region = "ap-guangzhou";
        sdkRequest.timestamp = System.currentTimeMillis() / 1000;
        sdkRequest.host = "asr.tencentcloudapi.com";
        sdkRequest.service = "asr";
        return sdkRequest;
    }
}
