/*
 * Parses the "name" field of a JSON object into FunctionCall entries and applies tid calls.
 * Entries are split on semicolons, and those whose type is None are dropped. Each kept entry gets
 * the arguments found between its first '(' and last ')', or null when these are missing. applyTid
 * then stores a key and a value through TidService.
 */
package parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import tid.TidService;
import app.voice2.VoiceCodec;

public final class FunctionCall {
    public String[] args;

    public final FunctionType type;

    public FunctionCall(FunctionType functionType) {
        this.type = functionType;
    }

    public static ArrayList parse(JSONObject json) {
        ArrayList calls = new ArrayList();
        // A null object, or a missing or empty name, yields an empty list.
        if (json == null) {
            return calls;
        }
        String names = json.optString("name", "");
        String[] entries;
        if (!TextUtils.isEmpty(names)) {
            entries = names.split(";");
        } else {
            return calls;
        }
        for (int i = 0; i < entries.length; i++) {
            FunctionType functionType = FunctionType.fromString(entries[i]);
            if (functionType != FunctionType.None) {
                String entry = entries[i];
                FunctionCall functionCall = new FunctionCall(functionType);
                ArrayList argList = new ArrayList();
                String[] args = null;
                // 40 and 41 are the character codes of '(' and ')'.
                int indexOf = entry.indexOf(40);
                int lastIndexOf = entry.lastIndexOf(41);
                // arguments are the quoted, comma separated values between the parentheses
                if (indexOf != -1 && lastIndexOf != -1 && lastIndexOf > indexOf) {
                    // Splitting on quote, comma, quote keeps trailing empty values. For example,
                    // the inner text 'tid', 'k', 'v' splits into 'tid, k and v', and quote
                    // stripping then gives tid, k and v.
                    for (String arg : entry.substring(indexOf + 1, lastIndexOf).split("' *, *'", -1)) {
                        argList.add(arg.trim().replaceAll("'", "").replaceAll("\"", ""));
                    }
                    args = (String[]) argList.toArray(new String[0]);
                }
                functionCall.args = args;
                calls.add(functionCall);
            }
        }
        return calls;
    }

    public static void applyTid(FunctionCall functionCall) {
        String[] args = functionCall.args;
        // Only calls with exactly three arguments whose first is tid are used, and the save
        // happens only when the key and the value are both non-empty.
        if (args.length != 3) {
            return;
        }
        if (TextUtils.equals("tid", args[0])) {
            TidService tidService = TidService.getInstance((Context) VoiceCodec.getInstance().payload);
            if (!TextUtils.isEmpty(args[1]) && !TextUtils.isEmpty(args[2])) {
                tidService.save(args[1], args[2]);
            }
        }
    }
}
