// Stand-in for the Tencent cloud speech SDK's ServerProtocol: the transport the app selects. The
// stand-in reaches no server with either.
package app.config;

public enum ServerProtocol {
    ServerProtocolWSS,
    ServerProtocolHTTPS
}
