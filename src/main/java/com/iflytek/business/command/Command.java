/*
 * A one-method action that takes a single string argument.
 */
package com.iflytek.business.command;

public interface Command {

	void execute(String arg);
}
