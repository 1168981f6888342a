/*
 * Creates, by reflection, an object of a type that a subclass names as a type argument of its
 * generic superclass, so a base class can build that collaborator without each subclass doing it.
 */
package cn.obsaren.core.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TUtil {

    /**
     * Builds an instance of the i-th type argument that o's class gives its generic superclass,
     * e.g. the presenter P of "class XActivity extends BaseActivity&lt;P&gt;". Null when the
     * superclass has no type arguments or the type cannot be built.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        Type type = o.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        // An index past the number of type arguments throws ArrayIndexOutOfBoundsException rather
        // than returning null. A type variable or a nested generic type fails the Class check
        // below and gives null.
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[i];
        if (!(arg instanceof Class)) {
            return null;
        }
        try {
            return ((Class<T>) arg).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
