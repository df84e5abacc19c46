/*
 * Declares one Android resource ID constant, view_tree_lifecycle_owner, as a compile-time int.
 */
package androidx.lifecycle.runtime;

public abstract class R$id
{
    public static final int view_tree_lifecycle_owner = 2131362348;
}
