/*
 * Wraps a single Integer state, which may be null and is publicly mutable.
 */
package rs.lorradex.player.util;

public class StateEvent {
    public Integer state;

    public StateEvent(Integer state) {
        this.state = state;
    }
}
