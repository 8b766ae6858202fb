package app.aldarex;

/**
 * A named counter that numbers new cards: each new card of a counter field
 * takes the value, and the counter moves on by the increment.
 */
public class Counter
{
	private String name;
	private double value;
	private double increment;

	public Counter(String name, double value, double increment) {
		this.name = name;
		this.value = value;
		this.increment = increment;
	}

	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}

	public double getIncrement() {
		return increment;
	}
}
