// Stand-in for the ad SDK type RequestType.
package dramerex;

public class RequestType {
}
