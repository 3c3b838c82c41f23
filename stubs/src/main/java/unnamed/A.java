/* Stand-in: a type of the sample bean org.bravevex.duservice.pre_process.test, which refers to it and nothing else. */
package unnamed;

public class A {
}
