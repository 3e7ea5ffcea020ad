package unnamed;

/**
 * What drives a unit on the map: the creature itself and its AI script. The two share no method,
 * so none is declared.
 */
public interface Behavior {
}
