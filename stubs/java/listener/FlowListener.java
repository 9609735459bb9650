// Stand-in for the Tencent cloud speech SDK's recognition state listener. The app implements none
// of its callbacks, so it declares none.
package listener;

public interface FlowListener {
}
