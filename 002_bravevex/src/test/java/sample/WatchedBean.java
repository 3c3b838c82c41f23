package sample;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.bravevex.duservice.interceptors.InjectInterceptor;

/** A bean whose calls InjectInterceptor checks against the local and remote DU servers first. */
@Stateless
@Remote(Greeter.class)
@Interceptors(InjectInterceptor.class)
public class WatchedBean implements Greeter {
	public String greet(String name) {
		return "watched " + name;
	}
}
