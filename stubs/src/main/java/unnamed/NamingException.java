/* Stand-in: the exception type the sample bean org.bravevex.duservice.pre_process.test declares. */
package unnamed;

public class NamingException extends Exception {
}
