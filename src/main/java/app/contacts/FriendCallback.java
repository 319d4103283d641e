package app.contacts;

/** Callback for list item actions. */
public interface FriendCallback {

    /**
     * actionType says which action fired; the other arguments are interpreted per action.
     */
    void onItemAction(int actionType, int childIndex, int groupId, Object data);
}
