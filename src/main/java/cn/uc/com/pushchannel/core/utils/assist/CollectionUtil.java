package cn.uc.com.pushchannel.core.utils.assist;

import java.util.List;

public class CollectionUtil {

    public interface ListVisitor<T> {
        void walk(T item);
    }

    /**
     * Hands each item to the visitor in order; a null list visits nothing.
     */
    public static <T> void visit(List<T> list, ListVisitor<T> visitor) {
        if (list == null) {
            return;
        }
        for (T item : list) {
            visitor.walk(item);
        }
    }
}
