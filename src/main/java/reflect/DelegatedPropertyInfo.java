/*
 * Extends property metadata with access to the delegate object and a getter type for delegated
 * properties.
 */
package reflect;

import pc.a_2;

public interface DelegatedPropertyInfo extends PropertyInfo, a_2 {
    public DelegatedPropertyGetter getGetter();
    public Object getDelegate();

    public interface DelegatedPropertyGetter extends PropertyGetter, a_2 {

    }
}
