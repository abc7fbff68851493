/*
 * Declares an empty class with no fields or methods.
 */
package rs.lorradex.player.repository;

public class FirebaseRepository {
}
