// Stand-in for the ad SDK type MessageInfo.
package dramerex;

public interface MessageInfo {
}
