/*
 * Plain pair of public title and message strings, with no behavior.
 */
package vn.lanvetra.hifutureme.adapter;

public class MessageInfo {
	public String title;
	public String message;
}
