/*
 * Invalidates, revalidates and validates the given component and then the owner frame, so a layout
 * change inside the component is laid out again up to the window.
 */
package jalrodex;

import java.awt.Component;

final class RevalidateTask implements Runnable {

    private ToolkitFrame owner;
    private final Component component;

    RevalidateTask(final ToolkitFrame t, final Component c) {
        owner = t;
        component = c;
    }

    @Override
    public final void run() {
        component.invalidate();
        component.revalidate();
        component.validate();
        owner.invalidate();
        owner.revalidate();
        owner.validate();
    }
}
