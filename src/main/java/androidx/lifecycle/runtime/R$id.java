/*
 * Holds one view-tree id constant, set once when the class loads.
 */
package androidx.lifecycle.runtime;

public final class R$id {
    public static final int view_tree_lifecycle_owner;





    static {
        view_tree_lifecycle_owner = 2131297193;
    }
}
