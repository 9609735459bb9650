// Stand-in for the Tencent cloud file recognizer's obfuscated result listener (b.e.b.a.d.h_2):
// receives the response text of one recognition, or the exception that ended it.
package b.e.b.a.d;

public interface h_2 {
    void w(f_2 recognizer, String response, Exception e);
}
