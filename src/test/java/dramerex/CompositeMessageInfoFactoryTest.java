/*
 * Tests that CompositeMessageInfoFactory asks its factories in the order given and answers with
 * the first that supports the class. When none does, it throws UnsupportedOperationException.
 */
package dramerex;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CompositeMessageInfoFactoryTest {

    /** Supports one class and answers it with its own MessageInfo. */
    private static MessageInfoFactory factory(Class supported, MessageInfo info) {
        // Support is checked by class identity, so a subclass of the supported class is not
        // supported.
        return new MessageInfoFactory() {
            @Override
            public boolean isSupported(Class cls) {
                return cls == supported;
            }

            @Override
            public MessageInfo messageInfoFor(Class cls) {
                return info;
            }
        };
    }

    @Test
    public void firstSupportingFactoryAnswers() {
        MessageInfo first = new MessageInfo() { };
        MessageInfo second = new MessageInfo() { };
        // Two factories support String, and the earlier one's info is returned. The Integer
        // factory ahead of them is passed over.
        CompositeMessageInfoFactory composite = new CompositeMessageInfoFactory(
                factory(Integer.class, new MessageInfo() { }), factory(String.class, first), factory(String.class, second));
        assertSame(first, composite.messageInfoFor(String.class));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unsupportedClassThrows() {
        new CompositeMessageInfoFactory(factory(Integer.class, new MessageInfo() { })).messageInfoFor(String.class);
    }
}
