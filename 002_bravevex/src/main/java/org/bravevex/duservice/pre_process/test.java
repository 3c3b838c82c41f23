/*
 * A bean class holding two fields of types A and B. Both of its members throw java.lang.Error when
 * called, with a message listing unresolved types such as A, B, Tran, JndiUtil and InitialContext,
 * and several syntax problems. Any attempt to construct it therefore fails, and Tranquillity
 * cannot run normally on an instance.
 */
package org.bravevex.duservice.pre_process;

import unnamed.A;
import unnamed.B;
import unnamed.NamingException;

public class test {

	/**
	 * The fields are never assigned, because the constructor throws before doing anything.
	 */
	private A a;
	private B b;

	/**
	 * Every call throws Error, so "new test()" never returns.
	 */
	public test() {
		throw new Error("Unresolved compilation problems: \n\tA cannot be resolved to a type\n\tEJB cannot be resolved to a type\n\tThe attribute mappedName is undefined for the annotation type EJB\n\tB cannot be resolved to a type\n\tSyntax error on token \"}\", , expected after this token\n\tSyntax error on tokens, delete these tokens\n\tNamingException cannot be resolved to a type\n\tTran cannot be resolved to a type\n\tTran cannot be resolved to a type\n\tJndiUtil cannot be resolved\n\tInitialContext cannot be resolved to a type\n\tA cannot be resolved to a type\n\tSyntax error, insert \";\" to complete Statement\n\tThe left-hand side of an assignment must be a variable\n\tSyntax error on token \"Invalid Character\", invalid AssignmentOperator\n\tSyntax error on token \"Invalid Character\", ; expected\n\tSyntax error, insert \";\" to complete Statement\n");
	}

	/**
	 * Declares the NamingException from the unnamed package but only throws Error, which is
	 * unchecked, so a handler for NamingException does not catch it.
	 */
	public void Tranquillity() throws NamingException{
		throw new Error("Unresolved compilation problems: \n\tNamingException cannot be resolved to a type\n\tTran cannot be resolved to a type\n\tTran cannot be resolved to a type\n\tJndiUtil cannot be resolved\n\tInitialContext cannot be resolved to a type\n\tA cannot be resolved to a type\n\tSyntax error, insert \";\" to complete Statement\n\tThe left-hand side of an assignment must be a variable\n\tSyntax error on token \"Invalid Character\", invalid AssignmentOperator\n\tSyntax error on token \"Invalid Character\", ; expected\n\tSyntax error, insert \";\" to complete Statement\n");
	}
}
