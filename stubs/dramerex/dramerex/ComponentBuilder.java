// Stand-in for the ad SDK type ComponentBuilder.
package dramerex;

public interface ComponentBuilder {
    ComponentBuilder bind(Object instance);
}
