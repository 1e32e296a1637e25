/*
 * Declares an empty class with no fields or methods.
 */
package vn.lanvetra.hifutureme.database;

public class DBManager {
}
