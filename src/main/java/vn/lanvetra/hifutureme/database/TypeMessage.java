/*
 * Two static int codes, PAST = 0 and FUTURE = 1, chosen by callers such as EmailInFuture when
 * building a card adapter.
 */
package vn.lanvetra.hifutureme.database;

public class TypeMessage {
    public static int PAST = 0;
    public static int FUTURE = 1;
}
