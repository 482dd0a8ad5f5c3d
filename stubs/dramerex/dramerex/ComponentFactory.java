// Stand-in for the ad SDK type ComponentFactory.
package dramerex;

public interface ComponentFactory {
    Object get();
}
