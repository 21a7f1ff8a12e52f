package jalrodex;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.HashMap;

/**
 * Focus policy that lets named components redirect Tab and Shift-Tab, and hands every other
 * request to the wrapped policy.
 */
public final class ComponentFocusPolicy
extends FocusTraversalPolicy
{
  private FocusTraversalPolicy delegate;
  /**
   * The maps are static, so overrides are shared by every instance and key on the component name,
   * not the component itself.
   */
  private static HashMap nextOverrides = new HashMap();
  private static HashMap previousOverrides = new HashMap();
  public ComponentFocusPolicy(FocusTraversalPolicy paramFocusTraversalPolicy)
  {
    delegate = paramFocusTraversalPolicy;
  }
  
  public final Component getComponentAfter(Container paramContainer, Component paramComponent)
  {
    // A component with no override, or with a null name, falls through to the delegate.
    return (Component)(Component)nextOverrides.get(paramComponent.getName()) != null ? 
      (Component)nextOverrides.get(paramComponent.getName()) : 
      delegate.getComponentAfter(paramContainer, paramComponent);
  }
  
  public final Component getComponentBefore(Container paramContainer, Component paramComponent)
  {
    return (Component)(Component)previousOverrides.get(paramComponent.getName()) != null ? 
      (Component)previousOverrides.get(paramComponent.getName()) : 
      delegate.getComponentBefore(paramContainer, paramComponent);
  }
  
  public final Component getDefaultComponent(Container paramContainer)
  {
    return delegate.getDefaultComponent(paramContainer);
  }
  
  public final Component getFirstComponent(Container paramContainer)
  {
    return delegate.getFirstComponent(paramContainer);
  }
  
  public final Component getLastComponent(Container paramContainer)
  {
    return delegate.getLastComponent(paramContainer);
  }
  
  /**
   * paramString is the name of the source component; the first component becomes its previous
   * target and the second its next target.
   */
  public static void setComponentOverride(String paramString, Component paramComponent1, Component paramComponent2)
  {
    previousOverrides.put(paramString, paramComponent1);
    nextOverrides.put(paramString, paramComponent2);
  }
}
