// Stand-in for the kd.bos platform: an entity's type, holding its name.
package kd.bos.entity;

public class MainEntityType {
	private final String name;

	public MainEntityType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
