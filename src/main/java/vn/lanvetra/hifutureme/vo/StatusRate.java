/*
 * Four int status codes, 0 to 3, kept as plain constants.
 */
package vn.lanvetra.hifutureme.vo;

public class StatusRate {

    public static final int INIT = 0;
    public static final int REJECT = 1;
    public static final int LATER = 2;
    public static final int ACCEPT = 3;
}
