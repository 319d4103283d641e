package app.ui2;

/**
 * Callback for a click or choice in a list, grid or menu: two ints whose meaning each caller
 * sets (for example the position and the chosen option, or a view id and the position).
 */
public interface ItemClickListener {
    void onItemClick(int position, int value);
}
