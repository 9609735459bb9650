/*
 * Serves an auto-refreshing HTML caption page on port 8800 of a given host address, built from a
 * caption map it shares with the recognition session. Each request may first change the shared
 * text colour, background colour and refresh delay in AidsState from query parameters. It then
 * renders the title and body style from that state, lists the map's values oldest first, and
 * appends a script that reloads the page after the stored delay. Rendering also removes the map's
 * oldest entry when it holds more than five, so page views shorten the caption list too. At remote
 * level 1 the page becomes a trial-ended notice once the server has run thirty minutes.
 */
package app.subtitle;

import app.aids.AidsState;
import recognition.RecognitionSession;
import fi.iki.elonen.NanoHTTPD;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CaptionServer extends NanoHTTPD {
    /**
     * Set when the server object is created; serve measures the trial period from this, not from
     * when start() is called.
     */
    public final long startTime = System.currentTimeMillis();
    /**
     * Holds the same map object the session fills, as the constructor stores the reference; serve
     * locks on it, so writers must lock on this same object.
     */
    public LinkedHashMap<String, String> captions = null;
    /**
     * The delay is inserted as plain text into the script; when set through the refresh parameter
     * it is three digits, e.g. refresh=500 reloads every 500 ms.
     */
    public static String reloadScript() {
        return "<script language=\"JavaScript\">setTimeout(function(){location.reload()}," + AidsState.instance.refreshMillis + ");</script>";
    }
    public CaptionServer(String hostAddress, LinkedHashMap<String, String> map) {
        // Fixed port 8800, the same port the session's caption text advertises to other devices.
        super(hostAddress, 8800);
        this.captions = map;
    }

    @Override
    public final Response serve(IHTTPSession req) {
        // 1800000 ms is 30 minutes; past that, at remote level 1 every request gets only the fixed
        // notice and no query parameter is applied.
        if (System.currentTimeMillis() - this.startTime > 1800000 && AidsState.instance.remoteLevel == 1) {
            return newFixedLengthResponse(Response.Status.OK,
                    "text/html",
                    "<p>体验结束，如需长期使用请添加客服微信咨询：12345678900</p></body></html>\n");
        } else {
            // One value per query name; absent names give null, hence the null checks below.
            Map<String, String> map = req.getParms();
            // 颜色只接受六位十六进制，避免注入页面
            if (map.get("font") != null && map.get("font").trim().length() == 6 && map.get("font").matches("[0-9A-Fa-f]{6}")) {
                // Stored as a CSS colour, e.g. font=FF0000 gives #FF0000; the state is shared, so
                // it affects every later page, not only this response.
                AidsState.instance.textColor = "#" + map.get("font");
            }
            if (map.get("back") != null && map.get("back").trim().length() == 6 && map.get("back").matches("[0-9A-Fa-f]{6}")) {
                AidsState.instance.backgroundColor = "#" + map.get("back");
            }

            // Only exactly three digits are taken, e.g. refresh=50 is ignored, so through the page
            // the delay ranges from 000 to 999 ms.
            if (map.get("refresh") != null && map.get("refresh").trim().length() == 3 && map.get("refresh").matches("[0-9]{3}")) {
                AidsState.instance.refreshMillis = map.get("refresh");
            }


            StringBuilder html = new StringBuilder();
            AidsState aidsState = AidsState.instance;
            // Remote level 3 gets a neutral caption title; every other level gets the app's own
            // title.
            html.append("<html><head><title>")
                    .append(aidsState.remoteLevel == 3 ? "实时字幕" : "智听APP，看见声音")
                    .append("</title></head><body style=\"background-color:")
                    .append(aidsState.backgroundColor).append(";color:").append(aidsState.textColor).append(";font-weight:bold\">");

            Response.Status status = Response.Status.OK;
            // page starts as a copy of the header plus the opening paragraph tag.
            StringBuilder page = new StringBuilder(html.append("<p>").toString());
            StringBuffer cs = new StringBuffer();
            LinkedHashMap<String, String> captions = this.captions;
            String firstkey = null;
            // Entries come out oldest first because the LinkedHashMap keeps insertion order. The
            // map is locked, as the recognizer's results go into it from another thread.
            synchronized (captions) {
                for (Map.Entry<String, String> entry : captions.entrySet()) {
                    if (firstkey == null) {
                        firstkey = entry.getKey();
                    }
                    // Each caption ends with a break, e.g. entries a and b give "a<br>b<br>".
                    cs.append(entry.getValue() + "<br>");
                }

                // Removes one entry only, so a map of 7 drops to 6; the text removed here is not
                // written to the session's log file.
                if (captions.size() > 5) {
                    captions.remove(firstkey);
                }
            }
            String t = cs.toString();

            // Below remote level 3 the captions are followed by a separator, a credit line saying
            // offline or online recognition depending on RecognitionSession's shared flag, and a
            // tip on zooming with Ctrl and the mouse wheel; at level 3 only the captions appear.
            String footer =
                    AidsState.instance.remoteLevel != 3?
                            android.support.v4.media.StringConcat.concat(
                                    (RecognitionSession.isSharedFlagSet()?
                                            android.support.v4.media.StringConcat.concat(t, "<br>----------------------<br><i>离线语音识别+字幕服务由【智听APP】提供</i>")
                                            : android.support.v4.media.StringConcat.concat(t, "<br>----------------------<br><i>在线语音识别+字幕服务由【智听APP】提供</i>")
                                    ),
                                    "<br><i>按住键盘上的Ctrl键，然后滚动鼠标滚轮，可以调整字体大小。</i>"
                            ): t;
            // The paragraph is closed before the reload script, so the script follows the text
            // inside the body.
            page.append(footer).append("</p>").append(reloadScript()).append("</body></html>\n");
            return newFixedLengthResponse(status, "text/html", page.toString());
        }
    }
}
