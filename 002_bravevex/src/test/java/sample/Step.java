package sample;

/** A part of CounterBean's state: steps of one size have one hash code. */
public class Step {
	int size;

	public int hashCode() {
		return size;
	}
}
