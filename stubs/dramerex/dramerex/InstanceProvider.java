// Stand-in for the ad SDK type InstanceProvider.
package dramerex;

public interface InstanceProvider {
    Object get();
}
