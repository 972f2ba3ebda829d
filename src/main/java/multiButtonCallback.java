// Called by MultiButton with the id of the button clicked: OK (1), Cancel (2) or Help (3).
public interface multiButtonCallback {
    /**
     * Ids start at 1, so MviewCase.click picks buttons[id - 1].
     */
    void MultiButton_Clicked(int id);
}
