/*
 * Adds nothing to ProblemDiscussWithUser; it only gives discussions on recommended articles a type
 * of their own.
 */
package com.renvevio.model;

/**
 * A discussion entry on a recommended article, with the author's name and face; the same fields
 * as ProblemDiscussWithUser.
 */
public class RecommenddiscussWithUser extends ProblemDiscussWithUser {

	public RecommenddiscussWithUser() {
		super();
	}
}
