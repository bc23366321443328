/*
 * Small working stand-in for the outside JHeroic client library, written for this project.
 * It holds only what the cysatro plug-in reads.
 */
package JHeroic;

/**
 * One entry of a server's model list: the owning user and the model name.
 */
public class JHModel {

	/** User that owns the model. */
	private final String userName;

	/** Name of the model. */
	private final String modelName;

	/**
	 * Creates a list entry.
	 *
	 * @param userName user that owns the model
	 * @param modelName name of the model
	 */
	public JHModel(String userName, String modelName) {
		this.userName = userName;
		this.modelName = modelName;
	}

	/** @return the user that owns the model */
	public String getUserName() {
		return userName;
	}

	/** @return the name of the model */
	public String getModelName() {
		return modelName;
	}

	/** @return "user/model", for debugging */
	@Override
	public String toString() {
		return userName + "/" + modelName;
	}
}
