/*
 * Replaces keyboard focus moves for chosen components and leaves all other traversal to a wrapped
 * policy. setComponentOverride registers targets by component name in two static maps, so every
 * instance shares them. At traversal time the current component's name is looked up, and the
 * delegate is used when no target is stored.
 */
package jalrodex;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.HashMap;

public final class ComponentFocusPolicy
extends FocusTraversalPolicy
{
  private FocusTraversalPolicy delegate;
  private static HashMap nextOverrides = new HashMap();
  private static HashMap previousOverrides = new HashMap();
  public ComponentFocusPolicy(FocusTraversalPolicy delegate)
  {
    this.delegate = delegate;
  }
  
  /**
   * A name mapped to null counts as no override, so passing null to setComponentOverride keeps the
   * delegate's choice for that direction.
   */
  public final Component getComponentAfter(Container container, Component component)
  {
    return nextOverrides.get(component.getName()) != null ? 
      (Component)nextOverrides.get(component.getName()) : 
      delegate.getComponentAfter(container, component);
  }
  
  public final Component getComponentBefore(Container container, Component component)
  {
    return previousOverrides.get(component.getName()) != null ? 
      (Component)previousOverrides.get(component.getName()) : 
      delegate.getComponentBefore(container, component);
  }
  
  public final Component getDefaultComponent(Container container)
  {
    return delegate.getDefaultComponent(container);
  }
  
  public final Component getFirstComponent(Container container)
  {
    return delegate.getFirstComponent(container);
  }
  
  public final Component getLastComponent(Container container)
  {
    return delegate.getLastComponent(container);
  }
  
  /**
   * name is the name of the source component; previous becomes its previous target and next its
   * next target.
   */
  public static void setComponentOverride(String name, Component previous, Component next)
  {
    previousOverrides.put(name, previous);
    nextOverrides.put(name, next);
  }
}
