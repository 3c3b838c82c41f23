/*
 * Empty class whose default constructor lets test use it as content.
 */
package org.bravevex.acomponent.parser;

public class simpletest {

}
