/*
 * Callbacks for choosing a category by name and switching to a stream.
 */
package rs.lorradex.player.ui;

import rs.lorradex.player.model.RadioStream;

public interface OnStreamChangeListener {
    void chooseCategory(String category);

    void changeStream(RadioStream stream);
}
