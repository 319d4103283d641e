package androidx.lifecycle.runtime;

public final class R {

    private R() {
    }

    public static final class id {
        // R.id.view_tree_lifecycle_owner
        public static final int view_tree_lifecycle_owner = 2131366034;

        private id() {
        }
    }
}
