package cysatro.common;

/**
 * Two strings taken together, such as the two ends of a dependency. Equal pairs are equal map keys.
 */
public class Pair {
	private String a;
	private String b;

	public Pair(String a, String b) {
		this.a = a;
		this.b = b;
	}

	public String getA() {
		return a;
	}

	public String getB() {
		return b;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair))
			return false;
		Pair p = (Pair) o;
		return a.equals(p.a) && b.equals(p.b);
	}

	@Override
	public int hashCode() {
		return a.hashCode() * 31 + b.hashCode();
	}
}
