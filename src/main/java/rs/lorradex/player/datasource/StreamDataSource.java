/*
 * Declares an empty class with no fields or methods.
 */
package rs.lorradex.player.datasource;

public class StreamDataSource {
}
