// Stand-in for the ad SDK type MessageInfoFactory.
package dramerex;

public interface MessageInfoFactory {
    boolean isSupported(Class cls);

    MessageInfo messageInfoFor(Class cls);
}
